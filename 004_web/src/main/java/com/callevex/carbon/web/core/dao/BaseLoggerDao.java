/*
 * Declares data access for BaseLogger entities with Long ids, adding no queries.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.web.core.entity.BaseLogger;

public interface BaseLoggerDao extends CarbonJpaRepository<BaseLogger, Long> {
}
