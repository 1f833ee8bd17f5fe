/*
 * Keeps online users in memory, keyed by Shiro session id. login records a snapshot of the request
 * and the current session, update refreshes the last access time, and logout removes the entry.
 * kickSession stops the matching Shiro session. The concurrent map lets request threads change
 * entries while the list is being read.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.extra.servlet.ServletUtil;

import com.callevex.carbon.common.model.JsonResult;
import com.callevex.carbon.web.config.shiro.ShiroKit;
import com.callevex.carbon.web.model.LoginUser;
import com.callevex.carbon.web.model.OnlineSession;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SessionsSecurityManager;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.springframework.stereotype.Service;

/**
 * 在线用户,按shiro会话ID保存
 */
@Service
public class BaseOnlineService {

    private final Map<String, OnlineSession> sessionMap = new ConcurrentHashMap<>();

    /**
     * 登录成功后记录当前会话
     */
    public void login(HttpServletRequest request, LoginUser user) {
        UserAgent userAgent = UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
        Date now = new Date();
        // Takes the id of the current Shiro subject's session, so this must run on the thread of
        // the request that has just logged in.
        OnlineSession session = new OnlineSession()
                .setSessionId(ShiroKit.getSession().getId().toString())
                .setUserId(user.getUserId())
                .setUserName(user.getUserName())
                .setHost(ServletUtil.getClientIP(request))
                .setBrowser(userAgent.getBrowser().getName())
                .setOs(userAgent.getOperatingSystem().getName())
                .setLoginTime(now)
                .setLastAccessTime(now);
        // A second login on the same session replaces the earlier entry.
        sessionMap.put(session.getSessionId(), session);
    }

    /**
     * 更新最后访问时间
     */
    public void update(String sessionId) {
        OnlineSession session = sessionMap.get(sessionId);
        // Ids never recorded by login are ignored.
        if (session != null) {
            session.setLastAccessTime(new Date());
        }
    }

    public void logout(String sessionId) {
        sessionMap.remove(sessionId);
    }

    public List<OnlineSession> sessionList() {
        // Returns a new list, so callers can't change the map, but the session objects in it are
        // the same ones the map holds.
        return new ArrayList<>(sessionMap.values());
    }

    /**
     * 踢出会话: 停止对应的shiro会话,会话删除时会移出在线列表并记录退出日志
     */
    public JsonResult kickSession(String sessionId) {
        // Only sessions recorded here can be kicked. Any other id returns an error result without
        // touching the session manager.
        if (!sessionMap.containsKey(sessionId)) {
            return JsonResult.ERROR("会话不存在");
        }
        SessionsSecurityManager securityManager = (SessionsSecurityManager) SecurityUtils.getSecurityManager();
        securityManager.getSessionManager().getSession(new DefaultSessionKey(sessionId)).stop();
        return JsonResult.OK("会话已踢出");
    }
}
