/*
 * Marker annotation, kept at runtime for reflection, that tags a field or method as an entity's
 * logical-delete flag.
 */
package com.callevex.carbon.jpa.entity.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface LogicDelete {
}
