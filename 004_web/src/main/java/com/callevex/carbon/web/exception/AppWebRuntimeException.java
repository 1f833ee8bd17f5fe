/*
 * Web-layer exception whose constructors each pass their arguments unchanged to
 * AppRuntimeException.
 */
package com.callevex.carbon.web.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class AppWebRuntimeException extends AppRuntimeException {
    public AppWebRuntimeException(String message) {
        super(message);
    }

    public AppWebRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppWebRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses can enable suppression or make the stack trace writable.
     */
    protected AppWebRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
