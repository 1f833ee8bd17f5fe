/*
 * Hibernate identifier generator that takes its ids from AppId.INST. configure runs first and
 * flags a string-typed id property, and generate then returns the id as decimal text for such
 * properties and as a long otherwise.
 */
package com.callevex.carbon.jpa.id;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class AppIdGenerater implements IdentifierGenerator, Configurable {

    /**
     * Stays false unless configure sees a StringType, so every other type gets a long.
     */
    private boolean isString = false;

    @Override
    public void configure(Type type, Properties properties, ServiceRegistry serviceRegistry) throws MappingException {
        if (type instanceof StringType) {
            isString = true;
        }
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        return isString?AppId.INST.nextIdStr():AppId.INST.nextId();
    }
}
