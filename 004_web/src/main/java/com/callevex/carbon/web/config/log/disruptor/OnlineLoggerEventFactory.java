/*
 * Gives the Disruptor a way to create the empty OnlineLoggerEvent objects held in its ring buffer.
 */
package com.callevex.carbon.web.config.log.disruptor;

import com.lmax.disruptor.EventFactory;

public class OnlineLoggerEventFactory implements EventFactory<OnlineLoggerEvent> {

    @Override
    public OnlineLoggerEvent newInstance() {
        return new OnlineLoggerEvent();
    }
}
