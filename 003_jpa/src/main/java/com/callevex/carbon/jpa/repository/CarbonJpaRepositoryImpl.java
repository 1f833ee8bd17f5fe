/*
 * Implements soft deletion and a duplicate check on top of SimpleJpaRepository. At construction it
 * scans the entity class for the first @LogicDelete field that has a bean property. It keeps that
 * property's setter and a deleted value chosen by the property type, and joins the id attribute
 * names. Each logicDelete variant funnels into logicDeleteEntity, which calls the setter with that
 * value and saves the entity instead of removing the row.
 */
package com.callevex.carbon.jpa.repository;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReflectUtil;

import com.callevex.carbon.jpa.entity.anno.LogicDelete;
import com.callevex.carbon.jpa.exception.AppJpaRuntimeException;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.provider.PersistenceProvider;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

/**
 * description: 根据carbon的业务需求扩展JpaRepository
 *              1. 支持逻辑删除
 */

public class CarbonJpaRepositoryImpl<T, ID extends Serializable> extends SimpleJpaRepository <T, ID> implements CarbonJpaRepository <T, ID>, Serializable {

	private static final Logger log = LoggerFactory.getLogger(CarbonJpaRepositoryImpl.class);

	private final JpaEntityInformation <T, ?> entityInformation;

	private final EntityManager em;

	private final PersistenceProvider provider;

	// 实体是否支持逻辑删除
	private boolean supportLogicDelete;

	// 逻辑删除Field的set方法
	private Method logicDeleteWriteMethod;

	// 逻辑删除时写入的值，随字段类型而定
	private Object deleteY;

	private String idFieldName;

	private static final String EXIST_TEMPLATE = "select count(1) from {} where {}=:pk";


	private EscapeCharacter escapeCharacter = EscapeCharacter.DEFAULT;

	/**
	 * Creates a new {@link SimpleJpaRepository} to manage objects of the given
	 * {@link JpaEntityInformation}.
	 *
	 * @param entityInformation must not be {@literal null}.
	 * @param entityManager     must not be {@literal null}.
	 */
	public CarbonJpaRepositoryImpl(JpaEntityInformation <T, ?> entityInformation, EntityManager entityManager) {

		super(entityInformation, entityManager);

		this.entityInformation = entityInformation;
		this.em = entityManager;
		this.provider = PersistenceProvider.fromEntityManager(entityManager);

		// 根据注解找打逻辑删除列的setMethod方法
		this.logicDeleteWriteMethod = getLogicDeleteMethod(entityInformation.getJavaType());
		// True only when a setter was found; an annotated field without a write method leaves this
		// false, and every logic delete on this entity type then throws.
		this.supportLogicDelete = this.logicDeleteWriteMethod != null;

		// With a single id this is just its name, used by hasRepeat as the path the matcher
		// ignores.
		this.idFieldName = CollUtil.join(entityInformation.getIdAttributeNames(), ",");
	}


	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void logicDelete(ID id) {
		// getOne asks the EntityManager for a reference instead of running a find query; the
		// setter call and save then act on that reference.
		T old = this.getOne(id);
		this.logicDeleteEntity(old);
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void logicDelete(T entity) {
		this.logicDeleteEntity(entity);
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void logicDeleteInBatch(Iterable <T> entities) {
		// 修改、保存，需要一条一条做
		for (T entity : entities) {
			// All entities run in one transaction, so an exception on any of them rolls back the
			// ones already saved, for example an entity type without logic delete support.
			this.logicDeleteEntity(entity);
		}
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public void logicDeleteInBatchByIds(Iterable <ID> ids) {
		for (ID id : ids) {
			T old = this.getOne(id);
			this.logicDeleteEntity(old);
		}
	}

	/**
	 * 判断是否有重复的数据
	 */
	@Override
	public <S extends T> boolean hasRepeat(final Example <S> example) {

		Object id = this.entityInformation.getId(example.getProbe());

		// An id on the probe means an existing record is being checked. The id path is dropped so
		// rows with other ids can match, and the record's own row is then excluded by comparing
		// ids.
		if (id != null) {
			// 避免是修改导致的重复，需要先判断id不同，然后找到判断为true的
			Example <S> newexample = Example.of(example.getProbe(), example.getMatcher().withIgnorePaths(idFieldName));
			// 找到符合的数据
			List <S> list = super.findAll(newexample);
			// 是否有不同id的，如果有，就有重复
			int count = CollUtil.count(list, s -> {
				// Example: probe id 5, name a; rows 5 and 7 both named a give a count of 1 and
				// true, while only row 5 gives 0 and false.
				return !id.equals(this.entityInformation.getId(s));
			});
			return count > 0;
		}

		// Without an id, any row matching the probe counts as a repeat.
		return super.exists(example);
	}

	/**
	 * 逻辑删除实体Entity
	 *
	 * @param entity 要删除的entity
	 */
	@SuppressWarnings("unchecked")
	private void logicDeleteEntity(T entity) {
		// A null entity is only logged and skipped, so a batch containing nulls carries on.
		if (entity != null) {
			if (!this.supportLogicDelete) {
				log.error("Entity [{}] don't support LogicDelete,there is no property with anno [{}]", entityInformation.getJavaType(), LogicDelete.class);
				throw new AppJpaRuntimeException("Entity don't support LogicDelete");
			}
			// Writes deleteY through the setter found at construction; the change is then
			// persisted through the ordinary save path.
			ReflectionUtils.invokeMethod(logicDeleteWriteMethod, entity, deleteY);
			this.save(entity);

		} else {
			log.debug("entity is null");
		}

	}

	/**
	 * 根据class获取setMethod，同时获取deleteY
	 *
	 * @param target 实体class
	 *
	 * @return setMethod
	 */
	private Method getLogicDeleteMethod(Class target) {
		Method logicWriteMethod = null;
		Field[] fields = ReflectUtil.getFields(target);
		for (Field field : fields) {
			LogicDelete anno = field.getAnnotation(LogicDelete.class);
			if (anno != null) {
				PropertyDescriptor propertyDescriptor = BeanUtils.getPropertyDescriptor(target, field.getName());
				// An annotated field with no matching bean property is passed over and the search
				// goes on.
				if (propertyDescriptor != null) {
					// May be null when the property has no setter; the loop still stops below,
					// leaving supportLogicDelete false.
					logicWriteMethod = propertyDescriptor.getWriteMethod();
					// Integer gets 1, Long gets 1L, Boolean gets true, String gets "1", and any other
					// type gets the char '1'.
					if (propertyDescriptor.getPropertyType() == Integer.class) {
						deleteY = 1;
					} else if (propertyDescriptor.getPropertyType() == Long.class) {
						deleteY = 1L;
					} else if (propertyDescriptor.getPropertyType() == Boolean.class) {
						deleteY = true;
					} else if (propertyDescriptor.getPropertyType() == String.class) {
						deleteY = "1";
					} else {
						// 默认是字符类型是'1'
						deleteY = '1';
					}
					// Only the first annotated field with a bean property is used; any later
					// @LogicDelete fields are ignored.
					break;
				}

			}
		}

		return logicWriteMethod;
	}

}
