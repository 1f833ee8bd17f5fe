/*
 * Static shortcuts over the Shiro subject bound to the current thread: its session, whether a
 * principal is present, and that principal cast to LoginUser.
 */
package com.callevex.carbon.web.config.shiro;

import com.callevex.carbon.web.model.LoginUser;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

/**
 * shiro工具
 */
public class ShiroKit {

    public static Subject getSubject() {
        return SecurityUtils.getSubject();
    }

    public static Session getSession() {
        return getSubject().getSession();
    }

    /**
     * 已登录(或记住)的用户
     */
    public static boolean isUser() {
        return getSubject().getPrincipal() != null;
    }

    public static LoginUser getLoginUser() {
        // Returns null when no principal is present.
        return (LoginUser) getSubject().getPrincipal();
    }
}
