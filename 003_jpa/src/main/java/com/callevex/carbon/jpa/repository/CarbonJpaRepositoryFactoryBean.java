/*
 * Hooks the Carbon repository machinery into Spring: the parent factory bean calls
 * createRepositoryFactory with the entity manager. The factory it gets back has
 * CarbonJpaRepositoryImpl set as its repository base class, so each repository built gains logic
 * delete, hasRepeat and @Sql query resolution.
 */
package com.callevex.carbon.jpa.repository;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * description: Spring的工厂Bean
 *              获取Spring的工厂接口用来生成CarbonJpaRepository接口的实现类，从而获取实例
 */
public class CarbonJpaRepositoryFactoryBean<R extends JpaRepository <T, I>, T, I extends Serializable> extends JpaRepositoryFactoryBean<R, T, I> {

	/**
	 * Creates a new {@link JpaRepositoryFactoryBean} for the given repository interface.
	 *
	 * @param repositoryInterface must not be {@literal null}.
	 */
	public CarbonJpaRepositoryFactoryBean(Class <? extends R> repositoryInterface) {
		super(repositoryInterface);
	}

	@Override
	protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
		// The factory must be this subclass so query methods go through CarbonQueryLookupStrategy;
		// the base class is set on it before it is returned.
		RepositoryFactorySupport factorySupport = new CarbonJpaRepositoryFactory(entityManager);
		// 在CarbonJpaRepository的基础上增加逻辑删除功能的CarbonJpaRepositoryImpl
		factorySupport.setRepositoryBaseClass(CarbonJpaRepositoryImpl.class);
		return factorySupport;
	}

}
