/*
 * Immutable pair of a SQL lookup key and the template text stored under it; SqlResourceManager
 * creates one for each sql element it reads.
 */
package com.callevex.carbon.jpa.sql;

/**
 * 一条SQL资源,key是 namespace + "." + id,content是SQL模板文本
 */
public class SqlResource {

    private final String key;

    private final String content;

    public SqlResource(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
