/*
 * Declares data access for BaseDept entities with Long ids, adding one @Sql list query that takes
 * an org id and a @Like-marked name.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseDept;

import java.util.List;

public interface BaseDeptDao extends CarbonJpaRepository<BaseDept, Long> {

    @Sql
    List<BaseDept> listAll(Long orgId,@Like String name);

}
