/*
 * Marks a repository method for custom SQL. CarbonQueryLookupStrategy sends every method carrying
 * it to CarbonSqlJpaQuery. Its string members default to empty and its boolean members to false.
 */
package com.callevex.carbon.jpa.repository.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.annotation.QueryAnnotation;

/**
 * description: 自定义sql查询
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@QueryAnnotation
@Documented
public @interface Sql {

  String value() default "";

  String key() default "";

  boolean modify() default false;

  boolean sqlFormParams() default false;
}
