/*
 * Holds the web settings bound under the app.web prefix: an admin code and password, a shiro flag,
 * and the names of the login and index pages. Each field is filled by a @Value placeholder. Fields
 * with a default after the colon fall back to it when the property is absent. The setters let
 * @ConfigurationProperties binding write the same values again.
 */
package com.callevex.carbon.web;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "app.web")
public class AppWebProperties {

    /**
     * There is no default after the colon, so app.web.adminCode must be defined or the placeholder
     * cannot resolve when the bean is created.
     */
    @Value("${app.web.adminCode}")
    private String adminCode;

    @Value("${app.web.adminPassword}")
    private String adminPassword;

    /**
     * Falls back to true when app.web.shiro is not set.
     */
    @Value("${app.web.shiro:true}")
    private boolean shiro;

    /**
     * 登陆页面
     */
    @Value("${app.web.loginPage:login.html}")
    private String loginPage;

    /**
     * 主页页面
     */
    @Value("${app.web.indexPage:index.html}")
    private String indexPage;

    public String getAdminCode() {
        return adminCode;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public boolean isShiro() {
        return shiro;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public String getIndexPage() {
        return indexPage;
    }

    public void setAdminCode(String adminCode) {
        this.adminCode = adminCode;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public void setShiro(boolean shiro) {
        this.shiro = shiro;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public void setIndexPage(String indexPage) {
        this.indexPage = indexPage;
    }

}
