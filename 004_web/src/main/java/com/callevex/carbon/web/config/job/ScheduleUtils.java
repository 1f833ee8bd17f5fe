/*
 * Wraps Quartz calls for BaseJob records. Each job and its trigger are named TASK_ plus the job
 * id, so every operation finds the same pair from the id alone. The BaseJob travels under
 * JOB_PARAM_KEY: in the job data on create, in the trigger data on update, and in a one-off map on
 * run. Every SchedulerException, and any failure parsing the cron text, is rethrown as
 * AppJobRuntimeException.
 */
package com.callevex.carbon.web.config.job;

import com.callevex.carbon.web.core.entity.BaseJob;
import com.callevex.carbon.web.exception.AppJobRuntimeException;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Quartz定时任务工具,任务和触发器都以任务ID为名
 */
public class ScheduleUtils {

    /**
     * Name prefix shared by jobs and triggers. For example, job id 7 gives the key TASK_7 in the
     * default group.
     */
    private static final String JOB_NAME_PREFIX = "TASK_";

    private static JobKey getJobKey(Long jobId) {
        return JobKey.jobKey(JOB_NAME_PREFIX + jobId);
    }

    private static TriggerKey getTriggerKey(Long jobId) {
        return TriggerKey.triggerKey(JOB_NAME_PREFIX + jobId);
    }

    public static CronTrigger getCronTrigger(Scheduler scheduler, Long jobId) {
        try {
            // The cast expects a trigger built with a cron schedule, as createScheduleJob makes.
            // Quartz returns null when no trigger has this key.
            return (CronTrigger) scheduler.getTrigger(getTriggerKey(jobId));
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("获取定时任务触发器失败", e);
        }
    }

    /**
     * 创建定时任务,任务数据中保存BaseJob;状态为PAUSE的任务创建后即暂停
     */
    public static void createScheduleJob(Scheduler scheduler, BaseJob job) {
        try {
            JobDetail jobDetail = JobBuilder.newJob(ScheduleJob.class).withIdentity(getJobKey(job.getId())).build();
            jobDetail.getJobDataMap().put(BaseJob.JOB_PARAM_KEY, job);
            CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(getTriggerKey(job.getId()))
                    .withSchedule(cronSchedule(job)).build();
            scheduler.scheduleJob(jobDetail, trigger);
            // scheduleJob starts the trigger firing, so a job stored as PAUSE has to be paused
            // after it is scheduled.
            if (job.getJobStatus() == BaseJob.Status.PAUSE) {
                pauseJob(scheduler, job.getId());
            }
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("创建定时任务失败", e);
        }
    }

    /**
     * 按BaseJob更新触发器的cron和任务数据
     */
    public static void updateScheduleJob(Scheduler scheduler, BaseJob job) {
        try {
            TriggerKey triggerKey = getTriggerKey(job.getId());
            // Starts from the existing trigger's builder, so the job must already have been
            // created. Only the identity, the cron schedule and the job data are replaced.
            CronTrigger trigger = getCronTrigger(scheduler, job.getId()).getTriggerBuilder()
                    .withIdentity(triggerKey).withSchedule(cronSchedule(job)).build();
            trigger.getJobDataMap().put(BaseJob.JOB_PARAM_KEY, job);
            scheduler.rescheduleJob(triggerKey, trigger);
            // Applies the stored PAUSE status again after the trigger has been replaced.
            if (job.getJobStatus() == BaseJob.Status.PAUSE) {
                pauseJob(scheduler, job.getId());
            }
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("更新定时任务失败", e);
        }
    }

    /**
     * 立即执行一次
     */
    public static void run(Scheduler scheduler, BaseJob job) {
        try {
            JobDataMap dataMap = new JobDataMap();
            dataMap.put(BaseJob.JOB_PARAM_KEY, job);
            // triggerJob fires the job once right away, apart from its cron, and this data map
            // reaches only that single execution.
            scheduler.triggerJob(getJobKey(job.getId()), dataMap);
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("执行定时任务失败", e);
        }
    }

    public static void pauseJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.pauseJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("暂停定时任务失败", e);
        }
    }

    public static void resumeJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.resumeJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("恢复定时任务失败", e);
        }
    }

    public static void deleteScheduleJob(Scheduler scheduler, Long jobId) {
        try {
            scheduler.deleteJob(getJobKey(jobId));
        } catch (SchedulerException e) {
            throw new AppJobRuntimeException("删除定时任务失败", e);
        }
    }

    private static CronScheduleBuilder cronSchedule(BaseJob job) {
        // Misfire handling set to do nothing skips fire times that were missed and waits for the
        // next cron time. A malformed expression throws a RuntimeException here, which is rethrown
        // with the expression text.
        try {
            return CronScheduleBuilder.cronSchedule(job.getJobCron()).withMisfireHandlingInstructionDoNothing();
        } catch (RuntimeException e) {
            throw new AppJobRuntimeException("cron表达式不合法:" + job.getJobCron(), e);
        }
    }
}
