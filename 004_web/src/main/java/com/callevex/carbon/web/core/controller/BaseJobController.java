/*
 * Serves the scheduled-job admin screen: page views, grid data for jobs and their run logs, and
 * actions that save, delete, pause, resume or run a job and clear its logs. Each handler passes
 * its arguments to BaseJobService or BaseJobLogService and wraps the outcome in a JsonResult or
 * GridPage. The class-level @Validated makes Spring check the @NotNull parameters before a handler
 * body runs.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.map.MapUtil;

import com.callevex.carbon.common.model.ComboNode;
import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseJob;
import com.callevex.carbon.web.core.entity.BaseJobLog;
import com.callevex.carbon.web.core.service.BaseJobLogService;
import com.callevex.carbon.web.core.service.BaseJobService;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/core/job")
@Validated
public class BaseJobController extends BaseController {

    @Autowired
    BaseJobService jobService;

    @Autowired
    BaseJobLogService jobLogService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("/core/basejob.html");
    }

    @RequestMapping(value = "/jobLogErrorInfo", method = RequestMethod.GET)
    public ModelAndView jobLogErrorInfo(Long id) {
        // The id is passed through as given, and whatever findById returns is placed in the model
        // under "joblog" for the error-info page.
        BaseJobLog jobLog = jobLogService.findById(id);
        return view("/core/basejob_errorinfo.html",
                MapUtil.of("joblog", jobLog));
    }

    @RequestMapping("/pageJob")
    @ResponseBody
    public GridPage<BaseJob> pageJob(String search, GridPageRequest pageRequest) {
        return jobService.pageJob(pageRequest, search);
    }

    @RequestMapping("/pageJobLog")
    @ResponseBody
    public GridPage<BaseJobLog> pageJobLog(Long jobid,
                                            Integer status,
                                            String search,
                                            GridPageRequest pageRequest) {
        // Without a job id there is nothing to filter by, so an empty page goes back and the log
        // service is not called.
        if(jobid == null){
            return GridPage.empty();
        }
        // status and search are optional filters, forwarded unchanged along with the paging
        // request.
        return jobLogService.pageJobLog(jobid, status, pageRequest, search);
    }

    @RequestMapping("/save")
    @ResponseBody
    public JsonResult save(@Validated BaseJob baseJob) {
        // The bean's own constraints are checked before this call, and the same object is returned
        // as the response data after save.
        jobService.save(baseJob);
        return JsonResult.OK(baseJob);
    }

    @RequestMapping("/delete")
    @ResponseBody
    public JsonResult delete(@NotNull(message = "id不能为空") Long id) {
        jobService.delete(id);
        return JsonResult.OK();
    }

    @RequestMapping("/clearLog")
    @ResponseBody
    public JsonResult clearLog(@NotNull(message = "id不能为空") Long jobid, Integer daysbefore) {
        // Only jobid is required; daysbefore may be null and is forwarded unchanged for the
        // service to interpret.
        jobService.clearLog(jobid, daysbefore);
        return JsonResult.OK();
    }

    @RequestMapping("/classList")
    @ResponseBody
    public List<ComboNode> classList() {
        return jobService.jobListCombo();
    }

    @RequestMapping("/resume")
    @ResponseBody
    public JsonResult resume(@NotNull(message = "id不能为空") Long id) {
        // The value returned by the service becomes the response data and the fixed text becomes
        // the message; pause below follows the same shape.
        return JsonResult.OK(jobService.resume(id)).setMsg("任务已恢复运行");
    }

    @RequestMapping("/pause")
    @ResponseBody
    public JsonResult pause(@NotNull(message = "id不能为空") Long id) {
        return JsonResult.OK(jobService.pause(id)).setMsg("任务已暂停");
    }

    @RequestMapping("/run")
    @ResponseBody
    public JsonResult run(@NotNull(message = "id不能为空") Long id) {
        // The completion text is sent only after the service call returns, and it goes in as the
        // OK argument rather than through setMsg as in resume and pause.
        jobService.run(id);
        return JsonResult.OK("任务执行完成");
    }
}
