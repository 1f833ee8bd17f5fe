/*
 * JPA entity recording a version string for a module. It links to BaseModule only through the
 * shared module code text, with no mapped relation.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统模块版本
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseModuleVersion extends IdBaseEntity {

    @Column(length = 40)
    private String moduleCode;//模块编码
    @Column(length = 40)
    private String version;//版本
    @Column(length = 200)
    private String description;//描述

}
