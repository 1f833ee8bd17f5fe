/*
 * Exception type extending AppRuntimeException; its three constructors pass a message, a message
 * with a cause, or a cause alone unchanged to the parent.
 */
package com.callevex.carbon.jpa.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class AppJpaIdException extends AppRuntimeException {
    
    public AppJpaIdException(String message) {
        super(message);
    }

    public AppJpaIdException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppJpaIdException(Throwable cause) {
        super(cause);
    }
}
