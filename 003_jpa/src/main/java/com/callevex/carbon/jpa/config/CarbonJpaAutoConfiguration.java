/*
 * Spring Boot auto-configuration for the JPA module. It binds AppJpaProperties, switches on Spring
 * Data JPA auditing so the audit fields of the entity base classes get filled, and imports
 * CarbonJpaRepositoriesRegistrar. It builds a SqlResourceManager and a MetaDataManager from the
 * application's DataSource. It also stores the application context in ApplicationContextUtils,
 * which the run listener has already done during context preparation.
 */
package com.callevex.carbon.jpa.config;

import com.callevex.carbon.common.utils.ApplicationContextUtils;
import com.callevex.carbon.jpa.meta.MetaDataManager;
import com.callevex.carbon.jpa.sql.SqlResourceManager;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/**
 * Active only when a DataSource bean exists and Spring Data JPA is on the classpath. It is ordered
 * after Hibernate's JPA setup and before Spring Boot's repository auto-configuration. The class
 * implements BeanPostProcessor but overrides neither hook, so the interface defaults return each
 * bean unchanged.
 */
@Configuration
@ConditionalOnBean(DataSource.class)
@ConditionalOnClass(JpaRepository.class)
@EnableConfigurationProperties(AppJpaProperties.class)
@AutoConfigureAfter(HibernateJpaAutoConfiguration.class)
@AutoConfigureBefore(JpaRepositoriesAutoConfiguration.class)
@EnableJpaAuditing
@Import(CarbonJpaRepositoriesRegistrar.class)
public class CarbonJpaAutoConfiguration implements BeanPostProcessor, ApplicationContextAware {

    private final static Logger log = LoggerFactory.getLogger(CarbonJpaAutoConfiguration.class);

    @Bean
    public SqlResourceManager sqlResourceManager(DataSource dataSource, AppJpaProperties cuteJpaProperties) {
        return new SqlResourceManager(dataSource, cuteJpaProperties);
    }

    @Bean
    public MetaDataManager metaDataManager(DataSource dataSource) {
        return new MetaDataManager(dataSource);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ApplicationContextUtils.setApplicationContext(applicationContext);
    }
}
