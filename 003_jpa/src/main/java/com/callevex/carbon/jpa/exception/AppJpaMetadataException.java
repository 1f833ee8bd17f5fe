/*
 * Subclass of AppRuntimeException with constructors for a message, a message and cause, or a bare
 * cause, each passed unchanged to the parent.
 */
package com.callevex.carbon.jpa.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

public class AppJpaMetadataException extends AppRuntimeException {

    public AppJpaMetadataException(String message) {
        super(message);
    }

    public AppJpaMetadataException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppJpaMetadataException(Throwable cause) {
        super(cause);
    }
}
