/*
 * Declares a repository contract that adds soft deletion (by id, by entity, and in batches of
 * either) and a duplicate check by example on top of JpaRepository, implemented by
 * CarbonJpaRepositoryImpl.
 */
package com.callevex.carbon.jpa.repository;

import java.io.Serializable;

import org.springframework.data.domain.Example;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * description: 根据carbon的业务需求扩展JpaRepository
 *              1. 支持逻辑删除
 */
@NoRepositoryBean
public interface CarbonJpaRepository <T, ID extends Serializable> extends JpaRepository <T, ID> {

	/** 根据主键逻辑删除 */
	void logicDelete(ID id);

	void logicDelete(T entity);

	void logicDeleteInBatch(Iterable<T> entities);

	void logicDeleteInBatchByIds(Iterable<ID> ids);


	/**
	 * 判断是否有重复的数据
	 */
	<S extends T> boolean hasRepeat(Example<S> example);
}
