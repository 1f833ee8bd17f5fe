/*
 * JPA entity for one dictionary entry. code ties the entry to its BaseDic, and dicKey holds the
 * combined key that BaseDic builds from the dictionary code and the value.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 系统字典字段
 */
@Entity
@Getter
@Setter
@Accessors(chain = true)
public class BaseDicItem extends IdBaseEntity {
    @Column(length = 20)
    @NotBlank(message = "字典编码不能为空")
    private String code;//字典编码
    /**
     * 100 characters fits the longest derived key: 20 for the code, one dot and 20 for the value.
     */
    @Column(length = 100)
    private String dicKey;//字典key
    @NotBlank(message = "字典文字不能为空")
    private String text;//字典字段名称
    @Column(length = 20)
    @NotBlank(message = "字典值不能为空")
    private String value;//字典字段值
    @Column(length = 20)
    private String orderNo;//字典字段排序号
    @Column(length = 200)
    private String description;//描述
}
