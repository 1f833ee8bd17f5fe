/*
 * Handles organisation records for the org admin page: save, fetch by id, removal, and a tree that
 * can be narrowed by search text. Each handler passes its input to BaseOrgService and returns the
 * result, wrapping it in JsonResult where needed. @Validated on the class enforces the @NotNull
 * ids.
 */
package com.callevex.carbon.web.core.controller;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseOrg;
import com.callevex.carbon.web.core.service.BaseOrgService;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统基础组织机构Controller
 */
@Controller
@Validated
@RequestMapping("core/baseorg")
public class BaseOrgController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseOrgController.class);

    @Autowired
    private BaseOrgService baseorgService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("core/baseorg.html");
    }

    @RequestMapping(value = "/delete")
    @ResponseBody
    public JsonResult delete(@NotNull(message = "主键不能为空") Long id) {
        // Removal goes through logicDelete rather than a plain delete, and the reply is OK once
        // that call returns.
        baseorgService.logicDelete(id);
        return JsonResult.OK();
    }

    /**
     * 新增或更新保存组织机构信息
     *
     * @param entity 组织机构信息
     * @return JsonResult
     */
    @RequestMapping(value = "/save")
    @ResponseBody
    public JsonResult save(BaseOrg entity) {
        // The same endpoint serves create and update, and the object passed to save is returned as
        // the response data.
        baseorgService.save(entity);
        return JsonResult.OK(entity);
    }

    /**
     * 根据主键ID获取组织机构信息
     *
     * @param id 主键ID
     * @return JsonResult
     */
    @RequestMapping(value = "/get")
    @ResponseBody
    public JsonResult get(@NotNull(message = "主键不能为空") Long id) {
        BaseOrg entity = baseorgService.get(id);
        // No null check is made here, so whatever get returns is wrapped in OK.
        return JsonResult.OK(entity);
    }

    @RequestMapping("/tree")
    @ResponseBody
    public Object tree(final String search) {
        // search may be null or empty; it is forwarded unchanged, and the tree comes back without
        // a JsonResult wrapper.
        return baseorgService.tree(search);
    }

}
