/*
 * Checked application exception that callers must catch or declare; its four constructors pass
 * message and cause straight through to Exception.
 */
package com.callevex.carbon.common.exception;

/**
 * <p>
 * 应用程序异常(需捕获)
 * </p>
 *
 */
public class AppException extends Exception {

    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
