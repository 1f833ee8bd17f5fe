/*
 * Declares data access for BaseModule entities with Long ids, adding a query derived from the
 * method name.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.web.core.entity.BaseModule;

public interface BaseModuleDao extends CarbonJpaRepository<BaseModule, Long> {

    BaseModule findByCode(String code);

}
