/*
 * Declares data access for BaseDic entities with Long ids: @Sql queries to list, page and search
 * by a @Like-marked keyword, look up one entry by code, count matches for a duplicate check, and
 * delete by code.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Like;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseDic;

import java.util.List;

import javax.validation.constraints.NotBlank;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;

public interface BaseDicDao extends CarbonJpaRepository<BaseDic, Long> {

    @Sql
    List<BaseDic> listAll();

    @Sql
    Page<BaseDic> pageDic(Pageable pageable, @Like String keyword);

    @Sql
    List<BaseDic> searchDic(@Like String keyword);

    @Sql
    BaseDic findByCode(String code);

    /**
     * Returns a count rather than a boolean, so callers compare it with zero.
     */
    @Sql
    long checkRepeat(Long id, @NotBlank String code);

    @Sql
    @Modifying
    void removeByCode(@NotBlank String code);
}
