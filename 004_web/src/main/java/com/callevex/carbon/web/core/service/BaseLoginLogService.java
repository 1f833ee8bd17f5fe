/*
 * Records successful logins, failed logins and logout events as login log rows, and also pages and
 * purges them. Login and failed-login entries both start from buildLoginLog, which reads the
 * session id, browser, operating system and client IP from the request. Logout entries instead
 * copy the session's earlier entry, so the new row carries the same user and client details.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.extra.servlet.ServletUtil;

import com.callevex.carbon.web.core.dao.BaseLoginLogDao;
import com.callevex.carbon.web.core.entity.BaseLoginLog;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;
import com.callevex.carbon.web.model.LoginUser;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BaseLoginLogService extends BaseService{
    @Autowired
    BaseLoginLogDao loginLogDao;

    /**
     * Turns the page request into a pageable, passes the search text to the DAO query as it is,
     * and wraps the result in a GridPage.
     */
    public GridPage<BaseLoginLog> page(GridPageRequest pageRequest, String search){
        return GridPage.of(loginLogDao.page(pageRequest.pageable(),search));
    }

    /**
     * 保存登录日志
     *
     * @param request
     * @param loginUser
     */
    public void saveLogin(HttpServletRequest request, LoginUser loginUser){
        BaseLoginLog loginLog=buildLoginLog(request);
        // Only a successful login knows both the user id and the name, and status LOGIN marks it
        // as such.
        loginLog.setUserId(loginUser.getUserId())
                .setUserName(loginUser.getUserName())
                .setLoginStatus(BaseLoginLog.LogStatus.LOGIN);
        loginLogDao.save(loginLog);
    }

    /**
     * 保存登录错误日志
     *
     * @param request
     * @param loginCode
     */
    public void saveLoginError(HttpServletRequest request, String loginCode){
        BaseLoginLog loginLog=buildLoginLog(request);
        // No user id is set because the login failed, so the submitted login code is stored as the
        // user name to keep the attempt traceable.
        loginLog.setUserName(loginCode)
                .setLoginStatus(BaseLoginLog.LogStatus.LOGINERROR);
        loginLogDao.save(loginLog);
    }

    /**
     * 保存退出相关日志
     */
    public void saveLoginOut(String sessionid, BaseLoginLog.LogStatus logStatus){
        // Any number of entries may exist for the session, but only the first one returned is used
        // as the template.
        List<BaseLoginLog> list=loginLogDao.findBySessionId(sessionid);
        BaseLoginLog logoutLog=new BaseLoginLog();
        if(CollUtil.isNotEmpty(list)){
            BaseLoginLog exist=list.get(0);
            BeanUtils.copyProperties(exist,logoutLog);
            // copyProperties also copies the id, and clearing it makes save insert a new row
            // instead of overwriting the login entry.
            logoutLog.setId(null);
        }else{
            // When the session has no earlier entry, the logout row holds only the session id and
            // the status.
            logoutLog.setSessionId(sessionid);
        }
        logoutLog.setLoginStatus(logStatus);
        loginLogDao.save(logoutLog);
    }

    /**
     * Builds an unsaved entry without user or status, which callers fill in. getSession() creates
     * a session when none exists, so the session id is always set.
     */
    public BaseLoginLog buildLoginLog(HttpServletRequest request){
        //解析Agent
        UserAgent userAgent=UserAgent.parseUserAgentString(request.getHeader("User-Agent"));
        BaseLoginLog loginLog=new BaseLoginLog();
        loginLog.setSessionId(request.getSession().getId())
                .setBrowser(userAgent.getBrowser().getName())
                .setBrowserVersion(userAgent.getBrowserVersion() == null ? null : userAgent.getBrowserVersion().getVersion())
                .setOs(userAgent.getOperatingSystem().getName())
                .setHost(ServletUtil.getClientIP(request));
        return loginLog;
    }

    @Transactional(rollbackFor = Exception.class)
    public void clearLoginlog(Integer daysbefore){
        // A null day count leaves the cutoff null, and it is passed to the DAO as it is.
        Date datebefore=null;
        if(daysbefore!=null){
            // The cutoff keeps the time of day. Called at 10:00 with daysbefore 30, it is 10:00
            // thirty days earlier.
            datebefore= DateUtil.offsetDay(new Date(),-daysbefore).toJdkDate();
        }
        loginLogDao.clearLoginlog(datebefore);
    }
}
