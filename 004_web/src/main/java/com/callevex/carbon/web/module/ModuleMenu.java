/*
 * Describes one menu entry with a code, display name and target URL, and nests further entries
 * under children to form a tree; each setter returns this for chaining.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块菜单
 */
@Getter
public class ModuleMenu {

    /**
     * 代码
     */
    private String code;

    /**
     * 名称
     */
    private String name;

    /**
     * 跳转地址
     */
    private String url;

    /**
     * 子菜单
     */
    private List<ModuleMenu> children = new ArrayList<>();

    public ModuleMenu setCode(String code) {
        this.code = code;
        return this;
    }

    public ModuleMenu setName(String name) {
        this.name = name;
        return this;
    }

    public ModuleMenu setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Replaces the default empty list, so passing null leaves the entry with no children list at
     * all.
     */
    public ModuleMenu setChildren(List<ModuleMenu> children) {
        this.children = children;
        return this;
    }
}
