/*
 * Holds the error details of one failed request as a bean whose setters return the same instance,
 * so a builder can chain them. When the bean is turned into JSON, status, message, path and time
 * are written, but the throwable is skipped because its getter carries @JsonIgnore.
 */
package com.callevex.carbon.web.common.controller;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * 一次请求的错误信息
 */
public class ErrorInfo {

    private int statusCode;

    private Throwable throwable;

    private String message;

    private String path;

    /**
     * Set once when the object is constructed and never changed, since there is no setter; it is
     * the moment the ErrorInfo was built.
     */
    private Date time = new Date();

    public int getStatusCode() {
        return statusCode;
    }

    public ErrorInfo setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @JsonIgnore
    public Throwable getThrowable() {
        return throwable;
    }

    public ErrorInfo setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ErrorInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPath() {
        return path;
    }

    public ErrorInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public Date getTime() {
        return time;
    }
}
