/*
 * Exception for job failures. Each constructor passes its arguments unchanged to
 * AppRuntimeException.
 */
package com.callevex.carbon.web.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class AppJobRuntimeException extends AppRuntimeException {
    public AppJobRuntimeException(String message) {
        super(message);
    }

    public AppJobRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppJobRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses can set suppression and stack trace writing.
     */
    protected AppJobRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
