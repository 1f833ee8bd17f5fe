/*
 * JPA entity recording one run of a scheduled job. It copies the job's class, parameters and cron,
 * and holds any error text, the elapsed time, an end time and an int status. Hibernate proxies are
 * off and Jackson skips the proxy fields. jobTimeStr is never stored and is computed each time it
 * is read.
 */
package com.callevex.carbon.web.core.entity;

import cn.hutool.core.date.DateUtil;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.callevex.carbon.jpa.entity.IdBaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.hibernate.annotations.Proxy;

/**
 * 系统定时任务运行日志
 */
@Getter
@Setter
@Accessors(chain = true)
@Entity
@Proxy(lazy = false)
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class BaseJobLog extends IdBaseEntity {
    /**
     * 任务id
     */
    private Long jobId;
    /**
     * 任务调度类
     */
    @Column(length = 120)
    private String jobClass;
    /**
     * 调度任务参数
     */
    @Column(length = 400)
    private String jobParams;
    /**
     * 调度任务cron表达式
     */
    @Column(length = 80)
    private String jobCron;
    /**
     * 报错信息
     */
    @Lob
    private String errorInfo;
    /**
     * 执行耗时
     */
    private Long jobTime;

    /**
     * 执行耗时字符串
     */
    @Transient
    private String jobTimeStr;

    // Formats jobTime with Hutool, which reads it as milliseconds, so 90000 becomes a
    // one-minute-thirty-second span. Returns an empty string when no time is set.
    public String getJobTimeStr() {
        if (this.jobTime != null) {
            return DateUtil.formatBetween(this.jobTime);
        } else {
            return "";
        }
    }

    /**
     * 结束时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Column(length = 3)
    private Date endTime;
    /**
     * 任务的状态
     */
    int jobStatus;

}
