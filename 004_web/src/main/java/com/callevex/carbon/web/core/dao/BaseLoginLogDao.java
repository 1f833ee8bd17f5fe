/*
 * Declares data access for BaseLoginLog entities with Long ids: a paged @Sql search with a
 * @Like-marked keyword, a lookup by session id, and a write that clears old records.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseLoginLog;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;

public interface BaseLoginLogDao extends CarbonJpaRepository<BaseLoginLog, Long> {

    @Sql
    Page<BaseLoginLog> page(Pageable pageable, @Like String keyword);

    List<BaseLoginLog> findBySessionId(String sessionId);

    @Sql
    @Modifying
    void clearLoginlog(Date beforeTime);

}
