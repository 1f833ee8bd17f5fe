/*
 * Describes one module: its identity, configurable parameters, versions, dictionaries, menu tree,
 * Shiro security settings, resource location and ordering value. Lombok generates the getters. The
 * setters are written out and return nothing, so values are assigned one statement at a time.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@Getter
public class Module implements Serializable {

    // 代码
    private String code;

    // 名称
    private String name;

    // 简介
    private String description;

    // 参数
    private List<ModuleParam> params = new ArrayList<>();

    // 版本
    private List<ModuleVersion> versions = new ArrayList<>();

    // 字典目录
    private List<ModuleDic> dics = new ArrayList<>();

    // 菜单
    private List<ModuleMenu> menus = new ArrayList<>();

    // shiro配置
    private ModuleShiro shiro;

    /**
     * 资源地址
     */
    private URL resourceUrl;

    /**
     * 模块顺序
     */
    private Integer order = Integer.MAX_VALUE;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the list outright, so passing null discards the default empty list and later
     * getters return null.
     */
    public void setParams(List<ModuleParam> params) {
        this.params = params;
    }

    public void setVersions(List<ModuleVersion> versions) {
        this.versions = versions;
    }

    public void setDics(List<ModuleDic> dics) {
        this.dics = dics;
    }

    public void setMenus(List<ModuleMenu> menus) {
        this.menus = menus;
    }

    public void setShiro(ModuleShiro shiro) {
        this.shiro = shiro;
    }

    public void setResourceUrl(URL resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * With no call to this, order stays Integer.MAX_VALUE, the largest value an Integer can hold.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }
}
