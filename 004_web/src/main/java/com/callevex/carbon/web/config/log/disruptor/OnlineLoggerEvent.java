/*
 * Reusable Disruptor slot that carries one formatted log line to the STOMP handler.
 */
package com.callevex.carbon.web.config.log.disruptor;

import lombok.Getter;
import lombok.Setter;

/**
 * 在线日志事件,保存一行日志
 */
@Getter
@Setter
public class OnlineLoggerEvent {

    private String log;
}
