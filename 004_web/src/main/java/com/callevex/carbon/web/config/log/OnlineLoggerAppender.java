/*
 * Streams application log lines to the browser. After the bean is built it attaches itself to the
 * root logger as a started Logback appender. Each event is formatted with its own pattern and
 * handed to a Disruptor, whose handler thread sends the text to the STOMP topic. On shutdown it
 * detaches from the root logger, stops, and then halts the Disruptor.
 */
package com.callevex.carbon.web.config.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import cn.hutool.core.util.StrUtil;

import com.callevex.carbon.web.config.log.disruptor.OnlineLoggerEvent;
import com.callevex.carbon.web.config.log.disruptor.OnlineLoggerEventFactory;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 * 在线日志: 容器启动后挂到根日志上,每行日志放入Disruptor,由其处理线程发送到STOMP主题TOPIC
 */
@Component
public class OnlineLoggerAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private static final String TOPIC = "/onlinelog/log";

    /**
     * 发送STOMP消息时会写这些日志,它们不再发送,以免循环
     */
    private static final String[] SKIPPED = {"org.springframework.messaging", "org.springframework.web.socket", "org.apache.tomcat.websocket"};

    @Autowired
    private SimpMessagingTemplate template;

    private Disruptor<OnlineLoggerEvent> disruptor;

    private final PatternLayout layout = new PatternLayout();

    @PostConstruct
    public void attach() {
        // The ring has 1024 slots, a power of two as Disruptor requires. Its threads are daemons
        // so they do not keep the JVM alive.
        disruptor = new Disruptor<>(new OnlineLoggerEventFactory(), 1024, DaemonThreadFactory.INSTANCE);
        // This handler runs on the Disruptor thread, so the STOMP send never happens on the thread
        // that wrote the log line.
        disruptor.handleEventsWith((event, sequence, endOfBatch) -> template.convertAndSend(TOPIC, event.getLog()));
        disruptor.start();
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        layout.setContext(loggerContext);
        layout.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %5p [%t] %logger{39} : %m%n");
        layout.start();
        setContext(loggerContext);
        setName("ONLINE");
        start();
        // Attaching comes last, after the layout and the appender have both started, so no event
        // reaches a layout that is not ready.
        loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(this);
    }

    @PreDestroy
    public void detach() {
        ((LoggerContext) getContext()).getLogger(Logger.ROOT_LOGGER_NAME).detachAppender(this);
        stop();
        // Halts only after detaching, so no new lines are published into a ring whose handler has
        // stopped.
        disruptor.halt();
    }

    @Override
    protected void append(ILoggingEvent event) {
        if (StrUtil.startWithAny(event.getLoggerName(), SKIPPED)) {
            return;
        }
        String line = layout.doLayout(event);
        // 缓冲区满时丢弃该行,不阻塞写日志的线程
        disruptor.getRingBuffer().tryPublishEvent((onlineEvent, sequence) -> onlineEvent.setLog(line));
    }
}
