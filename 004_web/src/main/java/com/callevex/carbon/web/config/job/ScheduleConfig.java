/*
 * Exposes the Quartz Scheduler from Spring's SchedulerFactoryBean as a bean, after setting a
 * startup delay of 30 seconds.
 */
package com.callevex.carbon.web.config.job;

import org.quartz.Scheduler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

@Configuration
public class ScheduleConfig {

    @Bean
    public Scheduler scheduler(SchedulerFactoryBean factoryBean) {
        factoryBean.setStartupDelay(30);
        return factoryBean.getScheduler();
    }
}
