/*
 * Chooses how each repository query method is executed. The constructor builds Spring's standard
 * JpaQueryLookupStrategy once from the given entity manager, method factory, key, evaluation
 * context provider and escape character. resolveQuery hands any method without @Sql to that
 * standard strategy unchanged. For a method with @Sql, it builds a JpaQueryMethod from the shared
 * queryMethodFactory and wraps it in a CarbonSqlJpaQuery, along with the entity manager, this
 * instance's SpEL parser and the raw Method. CarbonJpaRepositoryFactory obtains instances through
 * the static create method.
 */
package com.callevex.carbon.jpa.repository.query;

import com.callevex.carbon.jpa.repository.anno.Sql;

import java.lang.reflect.Method;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.provider.QueryExtractor;
import org.springframework.data.jpa.repository.query.CarbonSqlJpaQuery;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.data.jpa.repository.query.JpaQueryLookupStrategy;
import org.springframework.data.jpa.repository.query.JpaQueryMethod;
import org.springframework.data.jpa.repository.query.JpaQueryMethodFactory;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.data.repository.core.NamedQueries;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.query.QueryLookupStrategy;
import org.springframework.data.repository.query.QueryMethodEvaluationContextProvider;
import org.springframework.data.repository.query.RepositoryQuery;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * description: 增加@Sql支持，其余方法交给系统JpaQueryLookupStrategy解析
 */
public class CarbonQueryLookupStrategy implements QueryLookupStrategy {

	private static final Logger log = LoggerFactory.getLogger(CarbonQueryLookupStrategy.class);

	private final EntityManager entityManager;

	private QueryLookupStrategy jpaQueryLookupStrategy;

	private QueryExtractor extractor;

	private final SpelExpressionParser PARSER = new SpelExpressionParser();

	private JpaQueryMethodFactory queryMethodFactory;

	public CarbonQueryLookupStrategy(EntityManager entityManager, JpaQueryMethodFactory queryMethodFactory, QueryLookupStrategy.Key key, QueryExtractor extractor, QueryMethodEvaluationContextProvider evaluationContextProvider, EscapeCharacter escapeCharacter) {
		this.entityManager = entityManager;
		this.extractor = extractor;
		this.queryMethodFactory = queryMethodFactory;
		// Built once with the same method factory, key and escape character, so methods without
		// @Sql resolve as they would in a plain Spring Data JPA repository.
		jpaQueryLookupStrategy = JpaQueryLookupStrategy.create(entityManager, this.queryMethodFactory, key, evaluationContextProvider, escapeCharacter);
	}

	public static QueryLookupStrategy create(EntityManager entityManager, JpaQueryMethodFactory queryMethodFactory, QueryLookupStrategy.Key key, QueryExtractor extractor, QueryMethodEvaluationContextProvider evaluationContextProvider, EscapeCharacter escapeCharacter) {
		return new CarbonQueryLookupStrategy(entityManager, queryMethodFactory, key, extractor, evaluationContextProvider, escapeCharacter);
	}


	@Override
	public RepositoryQuery resolveQuery(Method method, RepositoryMetadata metadata, ProjectionFactory factory, NamedQueries namedQueries) {
		// 通过系统JpaQueryLookupStrategy解析查询
		if (method.getAnnotation(Sql.class)==null) {
			return jpaQueryLookupStrategy.resolveQuery(method, metadata, factory, namedQueries);
		}
		JpaQueryMethod jpaQueryMethod = queryMethodFactory.build(method, metadata, factory);
		// A new query object is created for each @Sql method, but all of them share the entity
		// manager and parser held here.
		return new CarbonSqlJpaQuery(jpaQueryMethod, entityManager, PARSER, method);
	}
}
