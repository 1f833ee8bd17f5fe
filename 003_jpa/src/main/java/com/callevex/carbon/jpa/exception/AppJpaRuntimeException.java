/*
 * Extends AppRuntimeException, offering the usual message, message-plus-cause and cause-only
 * constructors, which forward their arguments to the parent.
 */
package com.callevex.carbon.jpa.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class AppJpaRuntimeException extends AppRuntimeException {

    public AppJpaRuntimeException(String message) {
        super(message);
    }

    public AppJpaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppJpaRuntimeException(Throwable cause) {
        super(cause);
    }
}
