/*
 * Declares data access for BaseJobLog entities with Long ids: a paged @Sql query filtered by job
 * id, status and a @Like-marked keyword, and a write that clears logs.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseJobLog;

import java.util.Date;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;

public interface BaseJobLogDao extends CarbonJpaRepository<BaseJobLog, Long> {

    @Sql
    Page<BaseJobLog> page(Long jobId, Integer status, Pageable pageable, @Like String keyword);

    @Sql
    @Modifying
    void clearLog(Long jobId, Date beforeTime);
}
