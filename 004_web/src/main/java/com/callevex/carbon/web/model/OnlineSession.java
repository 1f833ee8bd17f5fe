/*
 * One online user's record, filled by BaseOnlineService at login with client details and times.
 * Its setters return this, so they can be chained.
 */
package com.callevex.carbon.web.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 在线用户的会话
 */
@Getter
@Setter
@Accessors(chain = true)
public class OnlineSession {

    private String sessionId;

    private Long userId;

    private String userName;

    private String host;

    private String browser;

    private String os;

    private Date loginTime;

    private Date lastAccessTime;
}
