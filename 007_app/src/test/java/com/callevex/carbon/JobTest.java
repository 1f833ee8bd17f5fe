/*
 * Tests the job module against the live Quartz scheduler and the base_job tables. Saving creates
 * or updates a trigger named TASK_ plus the row id, and pause and resume change both the row and
 * the trigger. run writes a log row, delete removes the Quartz job, and init rebuilds the schedule
 * from the table. Every saved job uses a cron in a far year, so none fires on its own. Job names
 * take a nanoTime suffix to keep rows from different tests apart.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevex.carbon.web.config.job.IJob;
import com.callevex.carbon.web.core.entity.BaseJob;
import com.callevex.carbon.web.core.service.BaseJobService;
import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;

class JobTest extends AppTestSupport {

    /** Jobs of the application's own: one returns at once, one always fails */
    public static class QuickTestJob implements IJob {
        @Override
        public void run(String params) {
        }
    }

    public static class FailingTestJob implements IJob {
        @Override
        public void run(String params) {
            throw new IllegalStateException("quick job failed: " + params);
        }
    }

    /**
     * A single firing time in a far year, so saved jobs start only when a test calls run.
     */
    private static final String CRON = "0 0 3 1 1 ? 2099";

    @Autowired
    Scheduler scheduler;

    @Autowired
    ConfigurableApplicationContext context;

    @Autowired
    BaseJobService jobService;

    @BeforeEach
    void setUp() {
        login();
    }

    private long save(Class<?> cls, String status, String name) {
        JsonNode result = postJson("/core/job/save", "jobName", name, "jobClass", cls.getName(), "jobCron", CRON,
                "jobParams", "p-" + name, "jobStatus", status);
        assertTrue(result.get("success").asBoolean(), result.toString());
        return result.get("data").get("id").asLong();
    }

    private TriggerState state(long id) throws Exception {
        // Both trigger and job are keyed by TASK_ plus the row id.
        return scheduler.getTriggerState(TriggerKey.triggerKey("TASK_" + id));
    }

    private String cron(long id) throws Exception {
        return ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("TASK_" + id))).getCronExpression();
    }

    private String status(long id) {
        // A stored status of 0 reads as NORMAL, and anything else as PAUSE.
        return jdbc.queryForObject("select job_status from base_job where id = ?", Integer.class, id) == 0 ? "NORMAL" : "PAUSE";
    }

    private Map<String, Object> waitLog(long jobId) throws Exception {
        // Polls every 100 ms for at most 600 tries, about a minute, because the job runs on a
        // scheduler thread; queryForMap then throws unless exactly one row exists.
        for (int i = 0; i < 600 && count("select count(1) from base_job_log where job_id = ?", jobId) == 0; i++) {
            Thread.sleep(100);
        }
        return jdbc.queryForMap("select * from base_job_log where job_id = ?", jobId);
    }

    @Test
    void indexAndClassListShowTheJobBeans() {
        assertTrue(get("/core/job/index").getBody().contains("classList"));
        JsonNode list = getJson("/core/job/classList");
        // Each entry of the class list has the class name as value and the bean name as text.
        assertTrue(list.toString().contains("{\"group\":null,\"value\":\"com.callevex.carbon.web.config.job.TestJob\",\"text\":\"testJob\""), list.toString());
        assertTrue(list.findValuesAsText("value").contains("com.callevex.carbon.web.config.job.TestErrorJob"));
    }

    @Test
    void saveSchedulesTheJobAndRefusesBadInput() throws Exception {
        String name = "save-" + System.nanoTime();
        long id = save(QuickTestJob.class, "PAUSE", name);
        assertEquals(TriggerState.PAUSED, state(id));
        assertEquals(CRON, cron(id));
        // The job detail holds the BaseJob itself under JOB_PARAM_KEY.
        BaseJob stored = (BaseJob) scheduler.getJobDetail(JobKey.jobKey("TASK_" + id)).getJobDataMap().get(BaseJob.JOB_PARAM_KEY);
        assertEquals(id, stored.getId());
        assertEquals(1, getJson("/core/job/pageJob?search=" + name).get("total").asInt());

        String newCron = "0 0 4 1 1 ? 2099";
        // Saving with the id updates the same job: the trigger takes the new cron and, with status
        // NORMAL, is resumed.
        JsonNode again = postJson("/core/job/save", "id", "" + id, "jobName", name, "jobClass", QuickTestJob.class.getName(),
                "jobCron", newCron, "jobStatus", "NORMAL");
        assertTrue(again.get("success").asBoolean(), again.toString());
        assertEquals(newCron, cron(id));
        assertEquals(TriggerState.NORMAL, state(id));

        // A missing class and a blank cron are both reported in one message.
        String msg = postJson("/core/job/save", "jobName", name, "jobCron", "").get("msg").asText();
        assertTrue(msg.contains("任务Class不能为空") && msg.contains("cron表达式不能为空"), msg);
        assertFalse(postJson("/core/job/save", "jobName", name, "jobClass", QuickTestJob.class.getName(), "jobCron", "bad cron")
                .get("success").asBoolean());
        // A bad cron on an existing job is refused, and the stored cron and the trigger keep their
        // earlier value.
        assertFalse(postJson("/core/job/save", "id", "" + id, "jobName", name, "jobClass", QuickTestJob.class.getName(),
                "jobCron", "61 * * * * ?").get("success").asBoolean());
        // The refused saves added no second row with this name.
        assertEquals(1, count("select count(1) from base_job where job_name = ?", name));
        assertEquals(newCron, jdbc.queryForObject("select job_cron from base_job where id = ?", String.class, id));
        assertEquals(newCron, cron(id));
    }

    @Test
    void pauseAndResumeActOnlyOnAChange() throws Exception {
        long id = save(QuickTestJob.class, "NORMAL", "pause-" + System.nanoTime());
        JobKey key = JobKey.jobKey("TASK_" + id);
        assertEquals("PAUSE", postJson("/core/job/pause", "id", "" + id).get("data").get("jobStatus").asText());
        assertEquals("PAUSE", status(id));
        assertEquals(TriggerState.PAUSED, state(id));
        assertEquals("任务已恢复运行", postJson("/core/job/resume", "id", "" + id).get("msg").asText());
        assertEquals("NORMAL", status(id));
        assertEquals(TriggerState.NORMAL, state(id));

        // the status is already the asked one: the trigger is left as it is
        scheduler.pauseJob(key);
        postJson("/core/job/resume", "id", "" + id);
        assertEquals(TriggerState.PAUSED, state(id));
        // This pause sets the row to PAUSE. Quartz is then resumed directly, so the second pause
        // finds the row already PAUSE, does nothing, and the trigger stays NORMAL.
        postJson("/core/job/pause", "id", "" + id);
        scheduler.resumeJob(key);
        postJson("/core/job/pause", "id", "" + id);
        assertEquals(TriggerState.NORMAL, state(id));
        assertEquals("PAUSE", status(id));
    }

    @Test
    void runWritesAJobLogRow() throws Exception {
        // as beans of the application (the scan skips classes nested in tests); no wait for the 30 s startup delay
        if (context.getBeanNamesForType(QuickTestJob.class).length == 0) {
            context.getBeanFactory().registerSingleton("quickTestJob", new QuickTestJob());
            context.getBeanFactory().registerSingleton("failingTestJob", new FailingTestJob());
        }
        // Started by hand, so the run requests below execute now.
        scheduler.start();
        String name = "run-" + System.nanoTime();
        long ok = save(QuickTestJob.class, "PAUSE", name);
        long fail = save(FailingTestJob.class, "PAUSE", name);
        assertTrue(postJson("/core/job/run", "id", "" + ok).get("success").asBoolean());
        // The failing run's answer is not checked; its failure shows only in the log row.
        postJson("/core/job/run", "id", "" + fail);

        Map<String, Object> okLog = waitLog(ok);
        // job_status 1 marks success and 0 failure; error_info is filled only on failure.
        assertEquals(1, okLog.get("job_status"));
        assertEquals("p-" + name, okLog.get("job_params"));
        // job_time is a duration and may be 0 for a job that returns at once.
        assertTrue((Long) okLog.get("job_time") >= 0);
        assertNull(okLog.get("error_info"));

        Map<String, Object> failLog = waitLog(fail);
        assertEquals(0, failLog.get("job_status"));
        assertTrue(((String) failLog.get("error_info")).contains("IllegalStateException: quick job failed: p-" + name));
        // The error info page shows the stored trace of the given log row.
        String page = get("/core/job/jobLogErrorInfo?id=" + failLog.get("id")).getBody();
        assertTrue(page.contains("quick job failed: p-" + name), page);
    }

    private void insertLog(long jobId, int status, String params, long time) {
        // The id comes from System.nanoTime, and error_info is 'trace-' plus the params, so search
        // can be tested on the trace text.
        jdbc.update("insert into base_job_log (id, deleted, create_time, job_id, job_status, job_params, error_info)"
                + " values (?, 0, ?, ?, ?, ?, ?)", System.nanoTime(), new Timestamp(time), jobId, status, params, "trace-" + params);
    }

    @Test
    void pageJobLogFiltersAndClearLogKeepsNewerRows() {
        // A nanoTime job id that no saved job uses, plus a second id one above it, to show that
        // clearLog touches only its own job.
        long job = System.nanoTime();
        long other = job + 1;
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Rows ten days old, one day old and current, plus one old row for the other job.
        insertLog(job, 1, "alpha", now - 10 * day);
        insertLog(job, 0, "beta", now - day);
        insertLog(job, 1, "gamma", now);
        insertLog(other, 1, "alpha", now - 10 * day);
        String path = "/core/job/pageJobLog?jobid=" + job;

        JsonNode all = getJson(path);
        assertEquals(3, all.get("total").asInt());
        // Newest first: gamma, written now, heads the list.
        assertEquals("gamma", all.get("rows").get(0).get("jobParams").asText());
        assertEquals("[beta]", getJson(path + "&status=0").findValuesAsText("jobParams").toString());
        assertEquals(2, getJson(path + "&status=1").get("total").asInt());
        assertEquals("[alpha]", getJson(path + "&search=alph").findValuesAsText("jobParams").toString());
        // search also matches error_info, and trace-b fits only beta's trace.
        assertEquals("[beta]", getJson(path + "&search=trace-b").findValuesAsText("jobParams").toString());
        // Without jobid no logs are listed.
        assertEquals(0, getJson("/core/job/pageJobLog").get("total").asInt());

        // daysbefore=5 deletes rows older than five days. Only alpha, at ten days, goes, which
        // leaves gamma and beta, newest first.
        assertTrue(postJson("/core/job/clearLog", "jobid", "" + job, "daysbefore", "5").get("success").asBoolean());
        assertEquals("[gamma, beta]", getJson(path).findValuesAsText("jobParams").toString());
        // Without daysbefore every log of this job is deleted, while the other job's row stays.
        postJson("/core/job/clearLog", "jobid", "" + job);
        assertEquals(0, count("select count(1) from base_job_log where job_id = ?", job));
        assertEquals(1, count("select count(1) from base_job_log where job_id = ?", other));
    }

    @Test
    void deleteRemovesTheQuartzJobAndMarksTheRow() throws Exception {
        String name = "delete-" + System.nanoTime();
        long id = save(QuickTestJob.class, "NORMAL", name);
        assertTrue(postJson("/core/job/delete", "id", "" + id).get("success").asBoolean());
        // Delete drops the Quartz job, marks the row deleted = 1 and hides it from pageJob.
        assertFalse(scheduler.checkExists(JobKey.jobKey("TASK_" + id)));
        assertEquals(1, count("select deleted from base_job where id = ?", id));
        assertEquals(0, getJson("/core/job/pageJob?search=" + name).get("total").asInt());
    }

    @Test
    void initSchedulesTheStoredJobsAgain() throws Exception {
        String name = "init-" + System.nanoTime();
        long bad = save(QuickTestJob.class, "NORMAL", name);
        long paused = save(QuickTestJob.class, "PAUSE", name);
        long normal = save(QuickTestJob.class, "NORMAL", name);
        long deleted = save(QuickTestJob.class, "NORMAL", name);
        // The deleted job's row stays in the table with deleted set; init must not schedule it
        // again.
        postJson("/core/job/delete", "id", "" + deleted);
        // as after a restart: the in-memory store lost one job, the table holds another cron
        scheduler.deleteJob(JobKey.jobKey("TASK_" + paused));
        String newCron = "0 0 5 1 1 ? 2099";
        jdbc.update("update base_job set job_cron = ? where id = ?", newCron, normal);
        // a stored job that no longer schedules does not keep the later ones from it
        jdbc.update("update base_job set job_cron = 'bad cron' where id = ?", bad);

        // init rebuilds from the table rows. paused comes back PAUSED with the shared CRON, normal
        // takes the cron written by SQL, and the deleted row gets no job.
        jobService.init();
        assertEquals(TriggerState.PAUSED, state(paused));
        assertEquals(CRON, cron(paused));
        assertEquals(newCron, cron(normal));
        assertFalse(scheduler.checkExists(JobKey.jobKey("TASK_" + deleted)));
    }
}
