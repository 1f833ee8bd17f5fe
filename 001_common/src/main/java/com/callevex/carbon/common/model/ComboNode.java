/*
 * Builds option entries that hold text, a value, an optional group, a disabled flag, search keys
 * and a free-form attribute map. Each setter returns the same instance, so calls can be chained,
 * as of does. ofList turns a source list into entries by passing each element through a function
 * the caller supplies.
 */
package com.callevex.carbon.common.model;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ComboNode<T> {

    private String group;

    private String value;

    private String text;

    /**
     * Entries stay enabled unless setDisabled(true) is called.
     */
    private boolean disabled = false;

    private String searchKeys;

    /**
     * Starts as an empty mutable map, so addAttr works with no setup; setAttr replaces it with the
     * caller's map, and later addAttr calls write into that map.
     */
    private Map<String,Object> attr = new HashMap<>();

    public static ComboNode of(String text, String value) {
        return new ComboNode<>().setText(text).setValue(value);
    }

    /**
     * Returns an empty list for a null or empty input. Otherwise it returns one entry per element,
     * in list order, and keeps whatever the function returns, including null.
     */
    public static <T> List<ComboNode> ofList(List<T> list, Function<T,ComboNode> function) {
        List<ComboNode> nodelist = new ArrayList<>();
        if(CollUtil.isNotEmpty(list)) {
            list.forEach(t -> nodelist.add(function.apply(t)));
        }
        return nodelist;
    }

    public void addAttr(String key, Object value) {
        attr.put(key,value);
    }

    public ComboNode<T> setGroup(final String group) {
        this.group = group;
        return this;
    }

    public ComboNode<T> setValue(final String value) {
        this.value = value;
        return this;
    }

    public ComboNode<T> setText(final String text) {
        this.text = text;
        return this;
    }

    public ComboNode<T> setDisabled(final boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public ComboNode<T> setSearchKeys(final String searchKeys) {
        this.searchKeys = searchKeys;
        return this;
    }

    public ComboNode<T> setAttr(final Map<String,Object> attr) {
        this.attr = attr;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getSearchKeys() {
        return searchKeys;
    }

    public Map<String, Object> getAttr() {
        return attr;
    }
}
