/*
 * Describes one configurable module parameter: its key, name, value type, selectable options,
 * description and a default value held as a string. The setters are plain assignments that return
 * nothing.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块参数
 */
@Getter
public class ModuleParam {

    /**
     * 参数key
     */
    private String code;

    /**
     * 名称
     */
    private String name;

    /**
     * 参数类型
     * STRING BOOLEAN IMAGE SELECT NUMBER
     */
    private ParamType type = ParamType.STRING;

    /**
     * 可选值，text-value字典选项
     */
    private List<TextValueOption> options = new ArrayList<>();

    /**
     * 简介
     */
    private String description;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * The kinds a parameter value can take; a new parameter starts as STRING until setType is
     * called.
     */
    public enum ParamType {
        STRING,
        BOOLEAN,
        IMAGE,
        SELECT,
        NUMBER
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(ParamType type) {
        this.type = type;
    }

    /**
     * Replaces the default empty options list; passing null leaves getOptions returning null.
     */
    public void setOptions(List<TextValueOption> options) {
        this.options = options;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
