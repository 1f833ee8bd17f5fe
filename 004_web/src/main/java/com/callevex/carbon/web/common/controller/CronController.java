/*
 * Provides two JSON endpoints under /common/cron for Quartz cron expressions. validate only checks
 * whether the text parses. exectime builds a trigger from it and returns its next ten fire times
 * as formatted date-time strings.
 */
package com.callevex.carbon.web.common.controller;

import cn.hutool.core.date.DateUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.controller.BaseController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.quartz.CronExpression;
import org.quartz.TriggerUtils;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * cron表达式入参
 * </p>
 *
 */
@Controller
@RequestMapping("/common/cron")
public class CronController extends BaseController {

    /**
     * 验证cron表达式
     *
     * @param cron cron表达式
     * @return
     */
    @RequestMapping("/validate")
    @ResponseBody
    public JsonResult validate(@NotNull(message = "cron表达式不能为空") String cron) {
        try {
            // The CronExpression constructor throws ParseException on bad syntax; the parsed
            // object itself is discarded.
            new CronExpression(cron);
        } catch (ParseException e) {
            return JsonResult.ERROR("表达式不合法");
        }
        return JsonResult.OK();
    }

    /**
     * 获取cron表达式的执行时间
     *
     * @param cron cron表达式
     * @return
     */
    @RequestMapping("/exectime")
    @ResponseBody
    public JsonResult exectime(@NotNull(message = "cron表达式不能为空") String cron) {

        try {
            List<String> list = new ArrayList<>();
            CronTriggerImpl cronTriggerImpl = new CronTriggerImpl();
            cronTriggerImpl.setCronExpression(cron);
            // A null calendar excludes no dates. At most 10 times are returned, counted from the
            // trigger's start time, and fewer if the expression stops firing sooner.
            List<Date> dates = TriggerUtils.computeFireTimes(cronTriggerImpl, null, 10);


            dates.forEach(date -> list.add(DateUtil.formatDateTime(date)));

            return JsonResult.OK(list);
        } catch (Exception e) {
            // Any failure, including the parse error thrown by setCronExpression, is returned with
            // its exception message as the error text.
            return JsonResult.ERROR(e.getMessage());
        }
    }


}
