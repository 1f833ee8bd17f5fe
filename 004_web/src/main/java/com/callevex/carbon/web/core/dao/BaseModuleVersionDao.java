/*
 * Declares data access for BaseModuleVersion entities with Long ids, adding no queries.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.web.core.entity.BaseModuleVersion;

public interface BaseModuleVersionDao extends CarbonJpaRepository<BaseModuleVersion, Long> {

}
