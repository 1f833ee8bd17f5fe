/*
 * Collects a module's Shiro settings: realm class names, filter names mapped to class names, and
 * URL paths mapped to filter names. No field has a default, so each stays null until its chainable
 * setter runs.
 */
package com.callevex.carbon.web.module;

import lombok.Getter;

import java.util.List;
import java.util.Map;

/**
 * 模块的shiro配置
 */
@Getter
public class ModuleShiro {

    /**
     * realm的类名
     */
    private List<String> realms;

    /**
     * 拦截器，key是名称，value是类名
     */
    private Map<String, String> filter;

    /**
     * 路径链接，key是需要拦截的路径，value是对应的拦截器名称
     */
    private Map<String, String> chain;

    public ModuleShiro setRealms(List<String> realms) {
        this.realms = realms;
        return this;
    }

    public ModuleShiro setFilter(Map<String, String> filter) {
        this.filter = filter;
        return this;
    }

    public ModuleShiro setChain(Map<String, String> chain) {
        this.chain = chain;
        return this;
    }
}
