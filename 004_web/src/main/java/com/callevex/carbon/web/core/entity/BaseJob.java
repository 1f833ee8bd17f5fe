/*
 * JPA entity describing a scheduled job: the class to run, its parameter string, its cron
 * expression and whether it is running or paused. New jobs start as PAUSE. Hibernate proxies are
 * disabled for this class, and Jackson skips the proxy fields when it writes JSON.
 */
package com.callevex.carbon.web.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.callevex.carbon.jpa.entity.IdBaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.hibernate.annotations.Proxy;

/**
 * 定时任务表
 */
@Entity
@Proxy(lazy = false)
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
@Getter
@Setter
@Accessors(chain = true)
public class BaseJob extends IdBaseEntity implements Serializable {
    /**
     * 任务参数的键
     */
    public static final String JOB_PARAM_KEY = "JOB_PARAM_KEY";

    //任务名
    @Column(length = 120)
    private String jobName;
    //任务Job Class
    @NotBlank(message = "任务Class不能为空")
    @Column(length = 120)
    private String jobClass;
    //任务类需要的参数
    @Column(length = 400)
    private String jobParams;
    //定时任务Cron表达式
    @NotBlank(message = "cron表达式不能为空")
    @Column(length = 80)
    private String jobCron;
    //任务说明
    @Column(length = 400)
    private String remark;
    //任务状态，正常：NORMAL，暂停：PAUSE
    @Enumerated
    private Status jobStatus = Status.PAUSE;

    // The status field has no EnumType, so it is stored by ordinal: NORMAL is 0 and PAUSE is 1.
    // Reordering the constants changes the meaning of rows already stored.
    public static enum Status {
        NORMAL, PAUSE
    }
}
