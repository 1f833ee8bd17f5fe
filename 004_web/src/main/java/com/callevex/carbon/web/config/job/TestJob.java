/*
 * Test task that calls findAll on BaseParamDao and discards the result. It then logs the
 * parameters, sleeps 40 seconds and logs completion, which gives ScheduleJob a successful run of
 * about 40 seconds to record.
 */
package com.callevex.carbon.web.config.job;

import com.callevex.carbon.web.core.dao.BaseParamDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 测试任务
 */
@Component
public class TestJob implements IJob {
    private final static Logger log = LoggerFactory.getLogger(TestJob.class);

    @Autowired
    BaseParamDao paramDao;

    @Override
    public void run(String params) {
        paramDao.findAll();
        log.info("TestJob运行开始:" + params);
        try {
            Thread.sleep(40000);
        } catch (InterruptedException e) {
            // An interruption is only printed; the run then ends normally and counts as a success.
            e.printStackTrace();
        }
        log.info("TestJob运行结束");
    }
}
