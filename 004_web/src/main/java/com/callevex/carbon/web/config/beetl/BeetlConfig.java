/*
 * Makes Beetl the Spring MVC view engine. One bean loads templates from the templates/ classpath
 * folder and registers ImageFunction under its NAME, and the view resolver built on that bean
 * renders UTF-8 HTML.
 */
package com.callevex.carbon.web.config.beetl;

import com.callevex.carbon.web.config.beetl.extend.ImageFunction;

import java.util.HashMap;

import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.beetl.ext.spring.BeetlSpringViewResolver;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * Beetl视图: 模板在classpath的templates/下,视图名即模板路径(含.html)
 */
@Configuration
public class BeetlConfig {

    /**
     * Spring calls init after this method returns, so the loader, shared variables and function
     * packages set below are all in place before Beetl starts.
     */
    @Bean(initMethod = "init")
    public BeetlGroupUtilConfiguration beetlGroupUtilConfiguration() {
        BeetlGroupUtilConfiguration configuration = new BeetlGroupUtilConfiguration();
        configuration.setResourceLoader(new ClasspathResourceLoader(BeetlConfig.class.getClassLoader(), "templates/"));
        configuration.setSharedVars(new HashMap<>());
        HashMap<String, Object> functionPackages = new HashMap<>();
        functionPackages.put(ImageFunction.NAME, new ImageFunction());
        configuration.setFunctionPackages(functionPackages);
        return configuration;
    }

    @Bean
    public BeetlSpringViewResolver beetlSpringViewResolver(BeetlGroupUtilConfiguration beetlGroupUtilConfiguration) {
        BeetlSpringViewResolver viewResolver = new BeetlSpringViewResolver();
        viewResolver.setConfig(beetlGroupUtilConfiguration);
        viewResolver.setContentType("text/html;charset=UTF-8");
        // HIGHEST_PRECEDENCE + 1 places this resolver just behind any resolver at the highest
        // precedence and ahead of resolvers with default ordering.
        viewResolver.setOrder(Ordered.HIGHEST_PRECEDENCE + 1);
        return viewResolver;
    }
}
