package com.callevex.carbon.common.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 字典annotation
 * </p>
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AnnoDic {

    /**
     * 枚举code
     */
    String code() default "";

    /**
     * 枚举名称
     */
    String name() default "";

    /**
     * 枚举描述
     */
    String description() default "";

}
