/*
 * Handles the entry points: the root page, the login page and form, logout, and a generic view
 * route. When Shiro is enabled in AppWebProperties, the root and login routes choose between the
 * index and login pages by whether the current subject is a user. A POST to login authenticates
 * through Shiro, stores the session id and LoginUser in the HTTP session, registers the session
 * with BaseOnlineService and records the attempt with BaseLoginLogService. Logout removes the
 * online entry before ending the Shiro subject.
 */
package com.callevex.carbon.web.core.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.AppWebProperties;
import com.callevex.carbon.web.config.shiro.ShiroKit;
import com.callevex.carbon.web.core.service.BaseLoginLogService;
import com.callevex.carbon.web.core.service.BaseOnlineService;
import com.callevex.carbon.web.model.LoginUser;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class IndexController extends BaseController {

    private final static Logger log = LoggerFactory.getLogger(IndexController.class);

    @Autowired
    AppWebProperties webProperties;
    @Autowired
    BaseOnlineService onlineUserService;
    @Autowired
    BaseLoginLogService loginLogService;

    @RequestMapping(value = "/", method = RequestMethod.GET)
    public ModelAndView index() {
        // Without Shiro there is no login step, so the index page is always served.
        if (webProperties.isShiro()) {
            if (ShiroKit.isUser()) {
                return view(webProperties.getIndexPage());
            } else {
                return view(webProperties.getLoginPage());
            }
        } else {
            return view(webProperties.getIndexPage());
        }
    }

    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public ModelAndView loginpage() {
        // This is the same choice as the root route, so a logged-in user who opens the login page
        // lands on the index page instead.
        if (webProperties.isShiro()) {
            if (ShiroKit.isUser()) {
                return view(webProperties.getIndexPage());
            } else {
                return view(webProperties.getLoginPage());
            }
        } else {
            return view(webProperties.getIndexPage());
        }
    }

    @RequestMapping(value = "login", method = RequestMethod.POST)
    @ResponseBody
    public JsonResult login(HttpServletRequest request, String loginCode, String loginPassword) {
        // Empty credentials are refused before Shiro is touched and before any login-log entry is
        // written.
        if(StrUtil.isEmpty(loginCode) || StrUtil.isEmpty(loginPassword)){
             return JsonResult.ERROR("用户名密码不能为空");
        }
        try {
            UsernamePasswordToken logintoken = new UsernamePasswordToken(loginCode, loginPassword);

            Subject currentSubject = ShiroKit.getSubject();
            // login throws when authentication fails, which jumps to the catch block below.
            currentSubject.login(logintoken);

            // This runs only after a successful login, so the stored id is that of the
            // authenticated Shiro session.
            request.getSession().setAttribute("JSESSIONID", ShiroKit.getSession().getId());

            // 记录登录日志数据
            LoginUser user = ShiroKit.getLoginUser();
            request.getSession().setAttribute("user", user);
            // The user must be in hand before these two calls, which record the session as online
            // and write a success entry in the login log.
            onlineUserService.login(request, user);
            loginLogService.saveLogin(request, user);

            return JsonResult.OK();
        } catch (Exception e) {
            // Any exception in the try block ends here, whatever its source. It is logged, a
            // failure entry is saved with the submitted login code, and one generic message is
            // returned.
            log.error(e.getMessage(), e);
            loginLogService.saveLoginError(request, loginCode);
            return JsonResult.ERROR("用户不存在或用户名密码不匹配");
        }
    }

    @RequestMapping(value = "/view/**", method = RequestMethod.GET)
    public ModelAndView viewpage() {

        // Strips the context path plus "/view" from the URI. For example, with context "/app",
        // "/app/view/core/a.html" becomes "/core/a.html", which is then rendered as the view name.
        String viewName = StrUtil.removePrefix(request.getRequestURI(),request.getContextPath()+"/view");
        if (!isValidViewPath(viewName)) {
            throw new IllegalArgumentException("非法的页面路径");
        }
        return view(viewName);
    }

    private boolean isValidViewPath(String viewName) {
        // The check runs on the URL-decoded form, so "%2E%2E" counts as "..". A null result, any
        // backslash or any colon fails.
        String decoded = URLUtil.decode(viewName);
        if (decoded == null || decoded.contains("\\") || decoded.contains(":")) {
            return false;
        }
        // Only a whole ".." segment is refused: "/a/../b" splits into "", "a", "..", "b" and
        // fails, while "/a/..b" passes.
        return !StrUtil.split(decoded, '/').contains("..");
    }

    @RequestMapping(value = "/exit", method = RequestMethod.GET)
    public ModelAndView exit() {
        // The id is read before logout, because logging the subject out ends its Shiro session.
        String sessionId = ShiroKit.getSession().getId().toString();
        onlineUserService.logout(sessionId);
        ShiroKit.getSubject().logout();
        return redirectView("/");
    }
}
