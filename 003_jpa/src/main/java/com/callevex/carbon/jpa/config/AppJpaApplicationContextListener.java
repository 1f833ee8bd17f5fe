/*
 * Hands the application context to ApplicationContextUtils once Spring Boot has prepared it,
 * before bean definitions are loaded, so static lookups work early in startup.
 */
package com.callevex.carbon.jpa.config;

import com.callevex.carbon.common.utils.ApplicationContextUtils;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;

public class AppJpaApplicationContextListener implements SpringApplicationRunListener {

    /**
     * Spring Boot creates run listeners reflectively through this constructor shape; both
     * arguments are ignored.
     */
    public AppJpaApplicationContextListener(SpringApplication application, String[] args) {
    }

    @Override
    public void contextPrepared(ConfigurableApplicationContext context) {
        ApplicationContextUtils.setApplicationContext(context);
    }

}
