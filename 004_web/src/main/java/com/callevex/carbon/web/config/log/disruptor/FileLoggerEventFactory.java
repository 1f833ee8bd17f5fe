/*
 * Supplies the Disruptor with fresh, empty FileLoggerEvent objects to fill its ring buffer slots.
 */
package com.callevex.carbon.web.config.log.disruptor;

import com.lmax.disruptor.EventFactory;

/**
 * @description: 事件定义、默认构造函数
 */
public class FileLoggerEventFactory implements EventFactory<FileLoggerEvent> {

    @Override
    public FileLoggerEvent newInstance() {
        return new FileLoggerEvent();
    }

}
