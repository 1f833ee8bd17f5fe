/*
 * Turns a request that the servlet container forwarded to error handling into an ErrorInfo, and
 * exposes the server.error settings. getErrorInfo takes the exception from Spring's
 * ErrorAttributes. It takes the status, message and original URI from the request attributes that
 * the container sets when it dispatches the error.
 */
package com.callevex.carbon.web.common.controller;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ErrorProperties;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.ServletWebRequest;

/**
 * 从错误请求中构建错误信息
 */
@Component
public class ErrorInfoBuilder {

    @Autowired
    private ErrorAttributes errorAttributes;

    @Autowired
    private ServerProperties serverProperties;

    /**
     * server.error 配置
     */
    public ErrorProperties getErrorProperties() {
        return serverProperties.getError();
    }

    public ErrorInfo getErrorInfo(HttpServletRequest request) {
        Throwable throwable = errorAttributes.getError(new ServletWebRequest(request));
        Object status = request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE);
        Object message = request.getAttribute(RequestDispatcher.ERROR_MESSAGE);
        // With no status attribute the status falls back to 500, and a 404 attribute gives 404. A
        // recorded exception's own message wins, and the dispatcher's message is used only when
        // there is no throwable.
        return new ErrorInfo()
                .setStatusCode(status == null ? HttpStatus.INTERNAL_SERVER_ERROR.value() : (Integer) status)
                .setThrowable(throwable)
                .setMessage(throwable != null ? throwable.getMessage() : (message == null ? null : message.toString()))
                .setPath((String) request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI));
    }
}
