/*
 * JPA entity holding one configuration parameter of a module, identified by a module code and a
 * parameter code. It stores both a default value and a current value as strings, plus a type enum.
 * It can be built from a `ModuleParam` in two ways that differ. The constructor marks the row as
 * embedded and leaves the current value null. The static `of` factory leaves `embed` false and
 * copies the default into the current value. Neither path sets `name`.
 */
package com.callevex.carbon.web.core.entity;

import com.callevex.carbon.jpa.entity.IdBaseEntity;
import com.callevex.carbon.web.module.ModuleParam;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

// 参数配置表

@Entity
public class BaseParam extends IdBaseEntity {
    /**
     * The module code and parameter code are each limited to 40 characters, which matches the
     * 40-character limit on `name`.
     */
    @Column(length = 40)
    private String moduleCode;

    @Column(length = 40)
    private String code;

    @Column(length = 40)
    private String name;

    /**
     * 默认值
     */
    @Column(length = 200)
    private String defaultValue;

    /**
     * 当前值
     */
    @Column(length = 200)
    private String value;

    /**
     * The enum is stored by constant name, so renaming a `ParamType` constant breaks existing
     * rows, but reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    private ModuleParam.ParamType type;

    /**
     * This defaults to false for rows built with the no-argument constructor or with `of`.
     */
    private boolean embed = false;

    @Column(length = 200)
    private String description;

    public BaseParam() {
    }

    /**
     * It copies code, default, description and type, then sets `embed` to true. `value` stays
     * null, so the current value must be set separately.
     */
    public BaseParam(String moduleCode, ModuleParam moduleParam) {
        this.moduleCode = moduleCode;
        this.code = moduleParam.getCode();
        this.defaultValue = moduleParam.getDefaultValue();
        this.description = moduleParam.getDescription();
        this.type = moduleParam.getType();
        this.embed = true;
    }

    /**
     * Here `value` starts equal to `defaultValue`, for example default "10" gives value "10".
     * `embed` keeps its false default.
     */
    public static BaseParam of(ModuleParam moduleParam, String moduleCode) {
        return new BaseParam().setModuleCode(moduleCode)
                .setCode(moduleParam.getCode()).setDescription(moduleParam.getDescription())
                .setType(moduleParam.getType()).setDefaultValue(moduleParam.getDefaultValue())
                .setValue(moduleParam.getDefaultValue());
    }

    public BaseParam setModuleCode(final String moduleCode) {
        this.moduleCode = moduleCode;
        return this;
    }

    public BaseParam setCode(final String code) {
        this.code = code;
        return this;
    }

    public BaseParam setName(final String name) {
        this.name = name;
        return this;
    }

    public BaseParam setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public BaseParam setValue(final String value) {
        this.value = value;
        return this;
    }

    public BaseParam setType(final ModuleParam.ParamType type) {
        this.type = type;
        return this;
    }

    public BaseParam setEmbed(final boolean embed) {
        this.embed = embed;
        return this;
    }

    public BaseParam setDescription(final String description) {
        this.description = description;
        return this;
    }

    public String getModuleCode() {
        return this.moduleCode;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public String getValue() {
        return this.value;
    }

    public ModuleParam.ParamType getType() {
        return this.type;
    }

    public boolean isEmbed() {
        return this.embed;
    }

    public String getDescription() {
        return this.description;
    }
}
