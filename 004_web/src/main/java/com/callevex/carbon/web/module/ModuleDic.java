/*
 * Holds a dictionary that a module declares, with its code, name, description and text-value
 * options; the setters return this so calls can be chained.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块字典目录
 */
@Getter
public class ModuleDic {

    /**
     * 字典代码
     */
    private String code;

    /**
     * 名称
     */
    private String name;

    /**
     * 简介
     */
    private String description;

    /**
     * 字典项
     */
    private List<TextValueOption> options = new ArrayList<>();

    /**
     * Appends to whatever list options holds at the time, so it fails with NullPointerException
     * after setOptions(null).
     */
    public void addOption(String text, String value) {
        this.options.add(new TextValueOption(text, value));
    }

    public ModuleDic setCode(String code) {
        this.code = code;
        return this;
    }

    public ModuleDic setName(String name) {
        this.name = name;
        return this;
    }

    public ModuleDic setDescription(String description) {
        this.description = description;
        return this;
    }

    public ModuleDic setOptions(List<TextValueOption> options) {
        this.options = options;
        return this;
    }
}
