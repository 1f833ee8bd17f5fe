/*
 * JPA entity recording one session event for a user: who it was, the host, browser and OS used,
 * and the resulting status.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统用户登录日志
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseLoginLog extends IdBaseEntity {
    private String sessionId;//会话ID
    private Long userId;//用户ID
    private String userName;//用户名
    private String host;//IP，地址
    private String browser;//登陆的浏览器
    private String browserVersion;//登陆的浏览器版本
    private String os;//登陆的设备系统
    /**
     * Stored by ordinal, so LOGIN is 0, LOGOUT 1, LOGINERROR 2 and TIMEOUT 3. Adding values
     * anywhere but the end changes the meaning of stored rows.
     */
    @Enumerated(EnumType.ORDINAL)
    private LogStatus loginStatus;//用户登录状态

    public enum LogStatus {
        LOGIN,LOGOUT,LOGINERROR,TIMEOUT
    }
}
