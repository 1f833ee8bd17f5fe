/*
 * Declares data access for BaseDicItem entities with Long ids: @Sql queries that page and list
 * items by dictionary code, count duplicates, delete by code, and read any table as dictionary
 * items.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseDicItem;
import com.callevex.carbon.web.model.TableDicItem;

import java.util.List;

import javax.validation.constraints.NotBlank;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;

public interface BaseDicItemDao extends CarbonJpaRepository<BaseDicItem, Long> {

    @Sql
    Page<BaseDicItem> pageDicItem(Pageable pageable, String dicCode, String keyword);

    @Sql
    List<BaseDicItem> listAllDicItem(String dicCode);

    @Sql
    List<BaseDicItem> listAll();

    /**
     * The check takes dicCode and value together and returns a count, so zero means no match.
     */
    @Sql
    long checkRepeat(Long id, @NotBlank String dicCode, @NotBlank String value);

    @Sql
    List<BaseDicItem> listByCode(@NotBlank String code);

    @Sql
    @Modifying
    void removeByCode(@NotBlank String code);

    /**
     * Takes a table name, value and text column names and a filter as arguments and returns
     * TableDicItem rows, so any table can act as a dictionary source.
     */
    @Sql
    List<TableDicItem> tableAsDic(String tableName, String valueColumn, String textColumn, String filter);
}
