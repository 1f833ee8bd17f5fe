/*
 * JPA entity for a system module, holding a code, a display name and a description of up to 40, 40
 * and 200 characters.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统模块
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseModule extends IdBaseEntity {

    @Column(length = 40)
    private String code;//模块编码
    @Column(length = 40)
    private String name;//模块名称
    @Column(length = 200)
    private String description;//模块说明

}
