/*
 * Test task that waits 40 seconds and then always throws AppJobRuntimeException, so ScheduleJob
 * records a failed run with status 0.
 */
package com.callevex.carbon.web.config.job;

import com.callevex.carbon.web.exception.AppJobRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @description: 测试任务
 */
@Component
public class TestErrorJob implements IJob {
    private final static Logger log = LoggerFactory.getLogger(TestErrorJob.class);

    @Override
    public void run(String params) {
        try {
            Thread.sleep(40000);
        } catch (InterruptedException e) {
            // An interruption is only printed; the failure below is still thrown.
            e.printStackTrace();
        }
        throw new AppJobRuntimeException("任务运行失败");
    }
}
