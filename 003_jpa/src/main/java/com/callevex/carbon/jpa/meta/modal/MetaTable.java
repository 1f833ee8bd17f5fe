/*
 * Holds the metadata of one table or view: its name, type, comment, the columns keyed by name in
 * insertion order, and a separate list of primary-key columns.
 */
package com.callevex.carbon.jpa.meta.modal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库表的元数据
 */
public class MetaTable {

    /**
     * JDBC返回的表类型(TABLE_TYPE)
     */
    public enum TableType {
        TABLE, VIEW
    }

    private String name;

    private TableType type;

    private String comment;

    /**
     * 按读取顺序保存的字段,key是字段名
     */
    private Map<String, MetaColumn> columns = new LinkedHashMap<>();

    /**
     * Filled only by addPK; adding a column here neither adds it to columns nor sets its pk flag.
     */
    private List<MetaColumn> pks = new ArrayList<>();

    public void addColumn(MetaColumn column) {
        columns.put(column.getName(), column);
    }

    /**
     * Returns null when no column has that name; the lookup is case-sensitive.
     */
    public MetaColumn getColumn(String name) {
        return columns.get(name);
    }

    public void addPK(MetaColumn column) {
        pks.add(column);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TableType getType() {
        return type;
    }

    public void setType(TableType type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Map<String, MetaColumn> getColumns() {
        return columns;
    }

    public List<MetaColumn> getPks() {
        return pks;
    }
}
