/*
 * Contract for scheduled tasks; ScheduleJob finds the implementing bean and calls run with the
 * job's parameter string.
 */
package com.callevex.carbon.web.config.job;

public interface IJob {
    void run(String params);
}
