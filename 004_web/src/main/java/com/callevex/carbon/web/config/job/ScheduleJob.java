/*
 * Runs a configured task whenever Quartz fires and records each run. It reads the BaseJob from the
 * merged job data map and looks up the Spring bean of the class named in jobClass. It then calls
 * that bean's run(String) by reflection with the job parameters. A BaseJobLog is saved with status
 * 1 on success, or status 0 plus the stack trace on failure, together with the elapsed
 * milliseconds and the end time.
 */
package com.callevex.carbon.web.config.job;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.callevex.carbon.common.utils.ApplicationContextUtils;
import com.callevex.carbon.web.core.entity.BaseJob;
import com.callevex.carbon.web.core.entity.BaseJobLog;
import com.callevex.carbon.web.core.service.BaseJobLogService;

import java.lang.reflect.Method;
import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * @description: 定时任务
 */
public class ScheduleJob extends QuartzJobBean {

    private final static Logger log = LoggerFactory.getLogger(ScheduleJob.class);

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The BaseJob must have been stored under JOB_PARAM_KEY when the job was scheduled. If it
        // is missing, the getId call below fails outside the try block, so no log is written.
        BaseJob baseJob = (BaseJob) context.getMergedJobDataMap().get(BaseJob.JOB_PARAM_KEY);
        BaseJobLogService jobLogService = ApplicationContextUtils.getBean(BaseJobLogService.class);

        //数据库保存执行记录
        BaseJobLog jobLog = new BaseJobLog();
        jobLog.setJobId(baseJob.getId());
        jobLog.setJobClass(baseJob.getJobClass());
        jobLog.setJobParams(baseJob.getJobParams());
        jobLog.setJobCron(baseJob.getJobCron());

        long startTime = System.currentTimeMillis();
        try {
            log.debug("任务准备执行，任务名称：" + baseJob.getJobName());
            Object target = ApplicationContextUtils.getBean(Class.forName(baseJob.getJobClass()));
            // getDeclaredMethod finds only a run method declared directly on the bean's runtime
            // class, not one it inherits.
            Method method = target.getClass().getDeclaredMethod("run", String.class);
            method.invoke(target, baseJob.getJobParams());
            jobLog.setJobStatus(1);
            log.debug("任务执行完毕，任务名称：" + baseJob.getJobName());
        } catch (Exception e) {
            log.error("任务执行失败，任务名称：" + baseJob.getJobName(), e);
            jobLog.setJobStatus(0);
            // The whole trace is kept, with no length limit. Failures inside the task arrive
            // wrapped in InvocationTargetException, so the task's own exception appears as the
            // cause.
            jobLog.setErrorInfo(ExceptionUtil.stacktraceToString(e, -1));
        } finally {
            // The finally block saves the log on both success and failure. For TestJob, for
            // example, jobTime comes to about 40000 ms because of its sleep.
            jobLog.setJobTime(System.currentTimeMillis() - startTime);
            jobLog.setEndTime(new Date());
            jobLogService.save(jobLog);
        }
    }
}
