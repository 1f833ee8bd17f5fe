/*
 * Unchecked application exception that serves as the base of the App*Exception types; each
 * constructor forwards its message, cause or both to RuntimeException.
 */
package com.callevex.carbon.common.exception;

/**
 * <p>
 * 应用程序运行时异常,所有App*Exception的基类
 * </p>
 *
 */
public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
    }

    public AppRuntimeException(String message) {
        super(message);
    }

    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses can turn off suppression or the writable stack trace.
     */
    protected AppRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
