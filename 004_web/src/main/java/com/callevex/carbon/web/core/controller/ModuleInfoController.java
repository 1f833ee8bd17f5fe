/*
 * Serves module information from AppModuleManager: the module page with the module list in its
 * model, the current parameter map, saving parameters, and the raw resource text of a single
 * module by code. Saving goes through ModuleInfoService, while reads go straight to the manager.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.URLUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.core.service.ModuleInfoService;
import com.callevex.carbon.web.module.Module;

import java.nio.charset.Charset;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 模块信息
 *
 */
@Controller
@RequestMapping("core/moduleinfo")
public class ModuleInfoController extends BaseController {

    @Autowired
    private ModuleInfoService moduleInfoService;
    @Autowired
    private AppModuleManager moduleManager;

    @RequestMapping(value = "/index", method = RequestMethod.GET)
    public ModelAndView index(Model model) {
        // The list is added to the injected Model so the template can render it with the view.
        model.addAttribute("moduleList", moduleManager.getModuleList());
        return view("core/moduleinfo.html");
    }

    @RequestMapping("/getParamMap")
    @ResponseBody
    public Object getParamMap(Model model) {
        return moduleManager.getParamMap();
    }

    @RequestMapping("/saveParams")
    @ResponseBody
    public JsonResult saveParams(Model model) {
        // The map from getParamsMap is handed to the service, whose JsonResult is returned
        // unchanged.
        Map<String, Object> params = getParamsMap();
        return moduleInfoService.saveParams(params);
    }

    @RequestMapping("/getModuleJson")
    @ResponseBody
    public JsonResult getModuleJson(String code) {
        Module module = moduleManager.getModule(code);

        if (module != null) {
            // The whole resource at the module's URL is read into one string with the platform
            // default charset and sent as data.
            String content = IoUtil.read(URLUtil.getReader(module.getResourceUrl(), Charset.defaultCharset()));
            return JsonResult.OK().setData(content);
        }
        // An unknown code gives an error reply with no message.
        return JsonResult.ERROR();
    }

}
