/*
 * Reusable ring-buffer slot that carries one log line as text.
 */
package com.callevex.carbon.web.config.log.disruptor;

import lombok.Getter;
import lombok.Setter;

/**
 * 文件日志事件,保存一行日志
 */
@Getter
@Setter
public class FileLoggerEvent {

    private String log;
}
