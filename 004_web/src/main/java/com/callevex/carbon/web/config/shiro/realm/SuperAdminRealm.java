/*
 * A Shiro realm that authenticates one built-in administrator, whose login code and password come
 * from AppWebProperties. Authentication compares the token's username and password with those two
 * values. On a match it builds a LoginUser flagged as super admin and makes it the principal.
 * Authorization always returns an empty SimpleAuthorizationInfo, so this realm grants no roles or
 * permissions itself.
 */
package com.callevex.carbon.web.config.shiro.realm;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.web.AppWebProperties;
import com.callevex.carbon.web.core.dao.BaseDicItemDao;
import com.callevex.carbon.web.model.LoginUser;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 系统管理员
 */
public class SuperAdminRealm extends AuthorizingRealm {

    @Autowired
    @Lazy
    BaseDicItemDao itemDao;
    @Autowired
    AppWebProperties webProperties;

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principalCollection) {
        return new SimpleAuthorizationInfo();
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {

        // The cast requires a UsernamePasswordToken, and any other token type raises a
        // ClassCastException.
        UsernamePasswordToken t = (UsernamePasswordToken) token;

        String userName = t.getUsername();

        String password = String.valueOf(t.getPassword());

        // Both checks are exact, case-sensitive string comparisons, and the username and the
        // password must each match their configured value.
        if(StrUtil.equals(webProperties.getAdminCode(),userName)
            &&StrUtil.equals(webProperties.getAdminPassword(),password)){
            LoginUser user = new LoginUser();
            // The account gets the fixed user id -1. After the two assignments below, both its
            // display name and its login code are the configured admin code.
            user.setUserId(-1L);
            user.setLoginCode("-1");
            user.setUserName(webProperties.getAdminCode());
            user.setLoginCode(webProperties.getAdminCode());
            user.setSuperAdmin(true);
            // The LoginUser becomes the principal. The token's own password is handed back as the
            // stored credential, so Shiro's credential check compares the input with itself once
            // the match above has passed.
            return new SimpleAuthenticationInfo(
                    user,
                    t.getPassword(),
                    super.getName());
        }
        // Any mismatch returns null, which Shiro treats as no account found in this realm.
        return null;
    }
}
