/*
 * Builds the Shiro beans in dependency order: the realm, the session DAO, a web session manager
 * using that DAO, a security manager holding both, the filter factory with /login as the login
 * URL, and finally a servlet filter registration. The security manager starts with an empty realm
 * set, which AppModuleManager then fills from module configuration.
 */
package com.callevex.carbon.web.config.shiro;

import com.callevex.carbon.web.AppModuleManager;
import com.callevex.carbon.web.config.shiro.realm.SuperAdminRealm;

import javax.servlet.Filter;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * shiro配置: realm和拦截链来自各模块的app-module.json,由AppModuleManager加载
 */
@Configuration
public class ShiroConfig {

    @Bean
    public SuperAdminRealm superAdminRealm() {
        return new SuperAdminRealm();
    }

    @Bean
    public OnlineSessionDao onlineSessionDao() {
        return new OnlineSessionDao();
    }

    @Bean
    public DefaultWebSessionManager sessionManager(OnlineSessionDao onlineSessionDao) {
        DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
        // Every session this manager creates, reads, updates or deletes goes through
        // OnlineSessionDao.
        sessionManager.setSessionDAO(onlineSessionDao);
        return sessionManager;
    }

    @Bean
    public DefaultWebSecurityManager securityManager(DefaultWebSessionManager sessionManager, SuperAdminRealm superAdminRealm) {
        DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager();
        securityManager.setSessionManager(sessionManager);
        // setRealms不接受空集合:先用一个realm建立realm集合,再清空,由AppModuleManager按模块配置加入
        securityManager.setRealm(superAdminRealm);
        securityManager.getRealms().clear();
        return securityManager;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilterFactoryBean(DefaultWebSecurityManager securityManager) {
        ShiroFilterFactoryBean shiroFilterFactoryBean = new ShiroFilterFactoryBean();
        shiroFilterFactoryBean.setSecurityManager(securityManager);
        shiroFilterFactoryBean.setLoginUrl("/login");
        return shiroFilterFactoryBean;
    }

    /**
     * 模块管理器加载完各模块的realm和拦截链之后,才生成shiro filter
     */
    @Bean
    public FilterRegistrationBean<Filter> shiroFilterRegistration(ShiroFilterFactoryBean shiroFilterFactoryBean, AppModuleManager appModuleManager) throws Exception {
        // getObject builds the filter at this point. Because AppModuleManager is a parameter,
        // Spring creates it first, so its realms and filter chains are already loaded.
        FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>(shiroFilterFactoryBean.getObject());
        // Sends every request through the Shiro filter.
        registration.addUrlPatterns("/*");
        return registration;
    }
}
