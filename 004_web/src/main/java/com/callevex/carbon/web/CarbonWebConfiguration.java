/*
 * Spring configuration that turns on caching, scheduling and binding of AppWebProperties. It
 * applies only when DataSource is on the classpath and is ordered after
 * CarbonJpaAutoConfiguration. Its one bean builds an AppModuleManager from the web properties, the
 * data source, the Shiro filter factory and the application context. It also registers as a
 * BeanPostProcessor and as a WebMvcConfigurer, relying only on their default methods.
 */
package com.callevex.carbon.web;

import com.callevex.carbon.jpa.config.CarbonJpaAutoConfiguration;

import javax.sql.DataSource;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableCaching
@EnableScheduling
@ConditionalOnClass(DataSource.class)
@EnableConfigurationProperties(AppWebProperties.class)
@AutoConfigureAfter(CarbonJpaAutoConfiguration.class)
public class CarbonWebConfiguration implements BeanPostProcessor, ApplicationContextAware, WebMvcConfigurer {

    /**
     * Spring resolves all four parameters from the context, so a ShiroFilterFactoryBean and a
     * DataSource bean must exist or this bean cannot be created.
     */
    @Bean
    public AppModuleManager appModuleManager(AppWebProperties webProperties, DataSource dataSource, ShiroFilterFactoryBean shiroFilterFactoryBean, ConfigurableApplicationContext configurableApplicationContext) {
        return new AppModuleManager(webProperties, dataSource, shiroFilterFactoryBean, configurableApplicationContext);
    }

    /**
     * The context passed in is not stored; the manager gets its context through the bean method
     * parameter above instead.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

    }
}
