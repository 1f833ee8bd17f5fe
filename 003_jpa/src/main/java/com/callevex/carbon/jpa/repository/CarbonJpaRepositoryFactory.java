/*
 * Builds repositories whose query methods are resolved by CarbonQueryLookupStrategy instead of the
 * stock JPA strategy. The constructor derives the persistence provider from the entity manager and
 * builds a DefaultJpaQueryMethodFactory from it. getQueryLookupStrategy then passes the manager,
 * that factory, the provider and the escape character into the strategy, together with the lookup
 * key and evaluation context it receives.
 */
package com.callevex.carbon.jpa.repository;

import com.callevex.carbon.jpa.repository.query.CarbonQueryLookupStrategy;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.provider.PersistenceProvider;
import org.springframework.data.jpa.repository.query.DefaultJpaQueryMethodFactory;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.data.jpa.repository.query.JpaQueryMethodFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.repository.query.QueryLookupStrategy;
import org.springframework.data.repository.query.QueryMethodEvaluationContextProvider;

/**
 * description: Spring的工厂接口：使用CarbonJpaRepositoryFactory工厂接口来动态生成CarbonJpaRepository接口接口
 * <p>
 * 定义一个自定义接口，扩展出基础接口，
 * 定义一个继承自SimpleJpaRepository的CarbonJpaRepositoryImpl实现自定义接口，
 * 再定义接口工厂继承JpaRepositoryFactory，并替换查询解析策略
 */
public class CarbonJpaRepositoryFactory extends JpaRepositoryFactory {

	private final EntityManager entityManager;

	private final PersistenceProvider extractor;

	/**
	 * Nothing in this class changes this field, so the strategy always gets
	 * EscapeCharacter.DEFAULT.
	 */
	private EscapeCharacter escapeCharacter = EscapeCharacter.DEFAULT;

	private JpaQueryMethodFactory queryMethodFactory;

	public CarbonJpaRepositoryFactory(EntityManager entityManager) {
		super(entityManager);
		this.entityManager = entityManager;
		this.extractor = PersistenceProvider.fromEntityManager(entityManager);
		this.queryMethodFactory = new DefaultJpaQueryMethodFactory(extractor);
	}

	/**
	 * 支持3种查询定义：
	 * 1、根据方法名规则自动生成sql
	 * 2、使用@Query注解，定义sql
	 * 3、使用@Sql注解，定义sql
	 */
	@Override
	protected Optional <QueryLookupStrategy> getQueryLookupStrategy(final QueryLookupStrategy.Key key, final QueryMethodEvaluationContextProvider evaluationContextProvider) {
		// Always returns a present Optional, so the Carbon strategy replaces the parent's choice
		// for every key.
		return Optional.of(CarbonQueryLookupStrategy.create(entityManager, queryMethodFactory, key, extractor, evaluationContextProvider, escapeCharacter));
	}
}
