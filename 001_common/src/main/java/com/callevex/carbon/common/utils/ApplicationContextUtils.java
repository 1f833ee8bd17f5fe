/*
 * Keeps one Spring ApplicationContext in a static field so that objects Spring does not create can
 * look up beans by type.
 */
package com.callevex.carbon.common.utils;

import org.springframework.context.ApplicationContext;

/**
 * 静态持有Spring上下文,供非Spring管理的对象获取Bean
 */
public class ApplicationContextUtils {

    private static ApplicationContext applicationContext;

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * setApplicationContext must run first; until then the field is null and this call throws
     * NullPointerException.
     */
    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
