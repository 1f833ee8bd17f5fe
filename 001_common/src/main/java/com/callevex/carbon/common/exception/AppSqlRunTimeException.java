/*
 * Unchecked exception for SQL failures at run time. Each constructor passes its arguments
 * unchanged to the matching AppRuntimeException constructor, so the parent decides how message,
 * cause, suppression and stack trace behave.
 */
package com.callevex.carbon.common.exception;

/**
 * <p>
 * SQL运行时异常
 * </p>
 *
 */
public class AppSqlRunTimeException extends AppRuntimeException {

    public AppSqlRunTimeException() {
    }

    public AppSqlRunTimeException(String message) {
        super(message);
    }

    public AppSqlRunTimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppSqlRunTimeException(Throwable cause) {
        super(cause);
    }

    protected AppSqlRunTimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
