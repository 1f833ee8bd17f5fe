/*
 * Service that keeps stored scheduled jobs and the Quartz scheduler in step. At startup, `init`
 * registers or refreshes a trigger for each stored job, then caches all `IJob` beans by bean name.
 * Save, update, delete, pause and resume change both the database row and the scheduler entry
 * inside one transaction. `run` fires a job at once, and `clearLog` removes log rows older than a
 * given number of days. `jobListCombo` reads the bean map filled by `init`, so it needs `init` to
 * have run first.
 */
package com.callevex.carbon.web.core.service;

import cn.hutool.core.date.DateUtil;

import com.callevex.carbon.common.model.ComboNode;
import com.callevex.carbon.common.utils.ApplicationContextUtils;
import com.callevex.carbon.web.config.job.IJob;
import com.callevex.carbon.web.config.job.ScheduleUtils;
import com.callevex.carbon.web.core.dao.BaseJobDao;
import com.callevex.carbon.web.core.dao.BaseJobLogDao;
import com.callevex.carbon.web.core.entity.BaseJob;
import com.callevex.carbon.web.model.GridPage;
import com.callevex.carbon.web.model.GridPageRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定时任务
 */

@Service
public class BaseJobService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(BaseJobService.class);

    @Autowired
    private BaseJobDao jobDao;

    @Autowired
    private BaseJobLogDao jobLogDao;

    @Autowired
    private Scheduler scheduler;

    /**
     * This maps Spring bean name to `IJob` bean. It stays null until `loadJobBean` runs, which
     * `init` always does at its end.
     */
    Map<String, IJob> jobClassMap;

    public GridPage<BaseJob> pageJob(GridPageRequest pageRequest, String search) {
        return GridPage.of(jobDao.page(pageRequest.pageable(), search));
    }

    @PostConstruct
    public void init() {
        // Each job has its own try, so a failing job is logged and the rest are still scheduled.
        // Errors are only logged, so startup continues.
        try {
            // Jobs are matched to scheduler triggers by job id. A trigger that already exists in
            // the scheduler is updated instead of being created a second time.
            List<BaseJob> scheduleJobList = jobDao.listAll();
            for (BaseJob scheduleJob : scheduleJobList) {
                try {
                    CronTrigger cronTrigger = ScheduleUtils.getCronTrigger(scheduler, scheduleJob.getId());
                    // 如果不存在，则创建
                    if (cronTrigger == null) {
                        ScheduleUtils.createScheduleJob(scheduler, scheduleJob);
                    } else {
                        ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
                    }
                } catch (Exception e) {
                    log.error("定时任务初始化失败,请检查定时任务配置信息:{}", scheduleJob.getId(), e);
                }
            }
        } catch (Exception e) {
            log.error("定时任务初始化失败,请检查定时任务配置信息", e);
        }
        // This runs after the scheduling loop even when every job failed, because all scheduling
        // errors are caught above.
        loadJobBean();
    }

    /**
     * It replaces the whole map, so calling it again picks up `IJob` beans registered later in the
     * context.
     */
    public void loadJobBean() {
        jobClassMap = ApplicationContextUtils.getApplicationContext().getBeansOfType(IJob.class);
    }

    @Transactional(rollbackFor = Exception.class)
    public void save(BaseJob scheduleJob) {
        // The new-job test happens before `save`, because saving assigns the id. After that, the
        // id is always non-null.
        boolean isnew = scheduleJob.getId() == null;
        jobDao.save(scheduleJob);
        if (isnew) {
            // The scheduler entry is created only after the row is saved, so the job already has
            // the id that the scheduler looks it up by.
            ScheduleUtils.createScheduleJob(scheduler, scheduleJob);
        } else {
            ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(BaseJob scheduleJob) {
        // `save` below also calls `updateScheduleJob` for an existing id, so the schedule is
        // updated twice on this path.
        ScheduleUtils.updateScheduleJob(scheduler, scheduleJob);
        save(scheduleJob);
    }

    @Transactional(rollbackFor = Exception.class)
    public void delete(Long jobId) {
        // The job is removed from the scheduler first, and the database row is then only flagged
        // as deleted.
        ScheduleUtils.deleteScheduleJob(scheduler, jobId);
        jobDao.logicDelete(jobId);
    }

    @Transactional(rollbackFor = Exception.class)
    public void clearLog(Long jobid, Integer daysbefore) {
        Date datebefore = null;
        if (daysbefore != null) {
            // The cutoff is the current time minus the given days; for example, 7 gives the moment
            // exactly one week ago. A null value passes a null cutoff to the DAO.
            datebefore = DateUtil.offsetDay(new Date(), -daysbefore).toJdkDate();
        }
        jobLogDao.clearLog(jobid, datebefore);
    }

    @Transactional(rollbackFor = Exception.class)
    public void run(Long jobId) {
        // This triggers the stored job once, immediately, through the scheduler, independent of
        // its cron timing.
        ScheduleUtils.run(scheduler, jobDao.getOne(jobId));
    }

    @Transactional(rollbackFor = Exception.class)
    public BaseJob pause(Long jobId) {
        BaseJob job = jobDao.getOne(jobId);
        // If the job is already paused, nothing changes in the scheduler or the row, so repeated
        // calls are harmless.
        if (job.getJobStatus() != BaseJob.Status.PAUSE) {
            ScheduleUtils.pauseJob(scheduler, jobId);
            job.setJobStatus(BaseJob.Status.PAUSE);
            jobDao.save(job);
        }
        return job;
    }

    @Transactional(rollbackFor = Exception.class)
    public BaseJob resume(Long jobId) {
        BaseJob job = jobDao.getOne(jobId);
        // This mirrors `pause`: the scheduler and row change only when the status is not already
        // `NORMAL`.
        if (job.getJobStatus() != BaseJob.Status.NORMAL) {
            ScheduleUtils.resumeJob(scheduler, jobId);
            job.setJobStatus(BaseJob.Status.NORMAL);
            jobDao.save(job);
        }
        return job;

    }

    public List<ComboNode> jobListCombo() {
        List<ComboNode> comboNodeList = new ArrayList<>();
        // Each `IJob` bean name is paired with its implementing class name, giving the choices for
        // a job's target.
        for (String key : jobClassMap.keySet()) {
            comboNodeList.add(ComboNode.of(key, jobClassMap.get(key).getClass().getName()));
        }
        return comboNodeList;
    }
}
