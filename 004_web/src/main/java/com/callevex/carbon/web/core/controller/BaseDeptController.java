/*
 * Controller for department records under core/basedept. It serves the page view and JSON
 * endpoints that pass straight through to BaseDeptService. Because the class is @Validated, the
 * @NotNull constraints on method parameters are enforced, so a missing id or orgid is rejected
 * before the service is called.
 */
package com.callevex.carbon.web.core.controller;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseDept;
import com.callevex.carbon.web.core.service.BaseDeptService;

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
 * BaseDept管理
 */

@Controller
@Validated
@RequestMapping("core/basedept")
public class BaseDeptController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(BaseDeptController.class);

    @Autowired
    private BaseDeptService basedeptService;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index() {
        return view("core/basedept.html");
    }

    @RequestMapping("/delete")
    @ResponseBody
    public JsonResult delete(@NotNull(message = "主键不能为空") Long id) {
        // Deletion goes through the service's logicDelete. The response is a bare OK with no data
        // attached.
        basedeptService.logicDelete(id);
        return JsonResult.OK();
    }

    @RequestMapping("/save")
    @ResponseBody
    public JsonResult save(BaseDept entity) {
        // Fields are bound from request parameters into a new BaseDept, with no bean validation
        // applied to the entity.
        basedeptService.save(entity);
        // The same object passed to save is returned, so any change the service makes to it shows
        // in the response.
        return JsonResult.OK(entity);
    }

    @RequestMapping("/get")
    @ResponseBody
    public JsonResult get(@NotNull(message = "id不能为空") Long id) {
        BaseDept entity = basedeptService.get(id);
        return JsonResult.OK(entity);
    }

    @RequestMapping("/tree")
    @ResponseBody
    public Object tree(@NotNull(message = "组织机构ID不能为空") Long orgid, String search) {
        // Whatever the service returns is serialized unchanged. search is optional and is passed
        // on even when null.
        return basedeptService.tree(orgid, search);
    }

}
