/*
 * Unchecked file storage error built from a message or from a wrapped cause, extending the
 * application runtime exception base.
 */
package com.callevex.carbon.file.exception;

import com.callevex.carbon.common.exception.AppRuntimeException;

/**
 * 文件存储异常
 */
public class FileStoreException extends AppRuntimeException {

    public FileStoreException(String message) {
        super(message);
    }

    public FileStoreException(Throwable cause) {
        super(cause);
    }
}
