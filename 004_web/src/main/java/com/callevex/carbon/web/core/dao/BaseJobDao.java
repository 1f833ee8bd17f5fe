/*
 * Declares data access for BaseJob entities with Long ids, adding a paged @Sql query with a
 * @Like-marked name and an unpaged listing of all jobs.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseJob;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BaseJobDao extends CarbonJpaRepository<BaseJob, Long> {

    @Sql
    Page<BaseJob> page(Pageable pageable, @Like String name);

    @Sql
    List<BaseJob> listAll();
}
