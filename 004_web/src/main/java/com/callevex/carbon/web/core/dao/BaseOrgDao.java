/*
 * Declares data access for BaseOrg entities with Long ids, adding one @Sql list query filtered by
 * a @Like-marked name.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseOrg;

import java.util.List;

public interface BaseOrgDao extends CarbonJpaRepository<BaseOrg, Long> {

    @Sql
    List<BaseOrg> listAll(@Like String name);

}
