/*
 * Marks a repository method parameter at runtime with two boolean flags, pfix and sfix, both true
 * by default, and is meta-annotated with Spring Data's @QueryAnnotation.
 */
package com.callevex.carbon.jpa.repository.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.data.annotation.QueryAnnotation;

/**
 * @description: 添加上该注解，关键字会自动添加%%
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@QueryAnnotation
@Documented
public @interface Like
{
	boolean pfix() default true;

	boolean sfix() default true;
}
