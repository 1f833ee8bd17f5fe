/*
 * Declares data access for BaseMenu entities with Long ids, adding @Sql queries for the menu list
 * and for one menu by code.
 */
package com.callevex.carbon.web.core.dao;

import com.callevex.carbon.jpa.repository.CarbonJpaRepository;
import com.callevex.carbon.jpa.repository.anno.Sql;
import com.callevex.carbon.web.core.entity.BaseMenu;

import java.util.List;

public interface BaseMenuDao extends CarbonJpaRepository<BaseMenu, Long> {

    @Sql
    List<BaseMenu> menuList();

    @Sql
    BaseMenu findByCode(String code);


}
