/*
 * Backs the login-log screen. One handler returns the page view, one returns a grid page of login
 * records filtered by an optional search string, and one asks BaseLoginLogService to clear old
 * records.
 */
package com.callevex.carbon.web.core.controller;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.core.entity.BaseLoginLog;
import com.callevex.carbon.web.core.service.BaseLoginLogService;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("core/log")
public class BaseLogController extends BaseController {

    @Autowired
    private BaseLoginLogService loginLogService;

    @RequestMapping(value = "/loginlog", method = RequestMethod.GET)
    public ModelAndView loginlog() {
        return view("/core/loginlog.html");
    }

    @RequestMapping("/pageLoginLog")
    @ResponseBody
    public GridPage<BaseLoginLog> pageLoginLog(String search, GridPageRequest pageRequest) {
        // Paging and the search text go to the service unchanged, and an empty or null search is
        // left for it to handle.
        return loginLogService.page(pageRequest, search);
    }

    @RequestMapping("/clearLoginlog")
    @ResponseBody
    public JsonResult clearLoginlog(Integer daysbefore) {
        // daysbefore is optional and is passed on even when null; the reply is a plain OK once the
        // service returns.
        loginLogService.clearLoginlog(daysbefore);
        return JsonResult.OK();
    }
}
