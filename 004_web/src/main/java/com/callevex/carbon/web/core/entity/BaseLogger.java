/*
 * JPA entity pairing a logger name with a level string, capped at 120 and 10 characters. The level
 * is free text, and nothing here limits it to known levels.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统日志级别对象
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseLogger extends IdBaseEntity {
    @Column(length = 120)
    private String loggerName;
    @Column(length = 10)
    private String loggerLevel;
}
