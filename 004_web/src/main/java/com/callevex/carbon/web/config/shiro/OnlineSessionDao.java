/*
 * Extends Shiro's cache-backed session store so that session changes also keep the online-user
 * records and the login log in step. On each update, the online-user service gets the session id
 * before the cached session is refreshed. On delete, the logout reason is recorded, then the
 * online entry is removed, and only then does the session leave the cache.
 */
package com.callevex.carbon.web.config.shiro;

import com.callevex.carbon.web.core.entity.BaseLoginLog;
import com.callevex.carbon.web.core.service.BaseLoginLogService;
import com.callevex.carbon.web.core.service.BaseOnlineService;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.session.mgt.eis.EnterpriseCacheSessionDAO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 重写期dao，处理session的存储
 */
public class OnlineSessionDao extends EnterpriseCacheSessionDAO {

    private static final Logger log = LoggerFactory.getLogger(OnlineSessionDao.class);

    @Autowired
    BaseOnlineService onlineUserService;

    @Autowired
    BaseLoginLogService loginLogService;

    @Override
    protected void doUpdate(Session session) {
        // The session id is passed as a string, and the online record is touched before the cache
        // write.
        onlineUserService.update(session.getId().toString());
        super.doUpdate(session);
    }


    @Override
    protected void doDelete(Session session) {
        SimpleSession simpleSession = (SimpleSession) session;
        // The cast requires a SimpleSession, or a ClassCastException is thrown. An expired session
        // that reaches delete is logged as a timeout, and any other removal is logged as an
        // explicit logout.
        if (simpleSession.isExpired()) {
            loginLogService.saveLoginOut(session.getId().toString(), BaseLoginLog.LogStatus.TIMEOUT);
        } else {
            loginLogService.saveLoginOut(session.getId().toString(), BaseLoginLog.LogStatus.LOGOUT);
        }
        // The online entry is removed after the login log is written and before the cached session
        // is dropped.
        onlineUserService.logout(session.getId().toString());
        super.doDelete(session);
    }
}
