/*
 * CloaJpaException extends AppRuntimeException and forwards a message, a message with cause, or a
 * cause straight to the parent.
 */
package com.callevex.carbon.jpa.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class CloaJpaException extends AppRuntimeException {

    public CloaJpaException(String message) {
        super(message);
    }

    public CloaJpaException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloaJpaException(Throwable cause) {
        super(cause);
    }
}
