/*
 * Declares data access for BaseParam entities with Long ids, with a query derived from the method
 * name and an explicit one.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseParam;

import java.util.List;

public interface BaseParamDao extends CarbonJpaRepository<BaseParam, Long> {

    List<BaseParam> findByModuleCode(String moduleCode);

    /**
     * ?1 binds the codes list, and the results are ordered by module code and then by code.
     */
    @Sql(" from BaseParam t where t.code in ?1 order by t.moduleCode,t.code")
    List<BaseParam> findByCodeIn(List<String> codes);

}
