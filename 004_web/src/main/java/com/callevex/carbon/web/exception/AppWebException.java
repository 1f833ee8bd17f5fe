/*
 * Web-layer subtype of AppException that adds no members.
 */
package com.callevex.carbon.web.exception;

import com.callevex.carbon.common.exception.AppException;

public class AppWebException extends AppException {
}
