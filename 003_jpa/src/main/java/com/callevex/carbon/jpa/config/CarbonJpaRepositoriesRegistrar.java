/*
 * Registers the application's JPA repositories in Spring Boot's auto-configuration packages
 * through Boot's repository registrar support. Settings come from a nested class annotated with
 * @EnableJpaRepositories, so every repository bean is produced by CarbonJpaRepositoryFactoryBean.
 */
package com.callevex.carbon.jpa.config;

import com.callevex.carbon.jpa.repository.CarbonJpaRepositoryFactoryBean;

import java.lang.annotation.Annotation;

import org.springframework.boot.autoconfigure.data.AbstractRepositoryConfigurationSourceSupport;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.jpa.repository.config.JpaRepositoryConfigExtension;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;

/**
 * 在自动配置包下注册应用的Repository,全部由CarbonJpaRepositoryFactoryBean生成,
 * 注册后Spring Boot自身的JpaRepositoriesAutoConfiguration不再生效
 */
public class CarbonJpaRepositoriesRegistrar extends AbstractRepositoryConfigurationSourceSupport {

    @Override
    protected Class<? extends Annotation> getAnnotation() {
        // The annotation whose attributes are read from the configuration class returned below.
        return EnableJpaRepositories.class;
    }

    @Override
    protected Class<?> getConfiguration() {
        return EnableCarbonJpaRepositoriesConfiguration.class;
    }

    @Override
    protected RepositoryConfigurationExtension getRepositoryConfigurationExtension() {
        return new JpaRepositoryConfigExtension();
    }

    /**
     * The class exists only to carry this annotation; repositoryFactoryBeanClass is the one
     * attribute changed from the defaults.
     */
    @EnableJpaRepositories(repositoryFactoryBeanClass = CarbonJpaRepositoryFactoryBean.class)
    private static class EnableCarbonJpaRepositoriesConfiguration {

    }
}
