/*
 * Describes the table a field looks up. of() sets the table name, and the chained value and text
 * methods set the columns. The four-argument factory also sets the filter.
 */
package com.callevex.carbon.web.model;

import lombok.Getter;

/**
 * 字段关联的表: 用valueColumn匹配字段值,取textColumn作为文字,filter是附加的查询条件
 */
@Getter
public class JoinTable {

    private String tableName;

    private String valueColumn;

    private String textColumn;

    private String filter;

    public static JoinTable of(String tableName) {
        JoinTable joinTable = new JoinTable();
        joinTable.tableName = tableName;
        return joinTable;
    }

    public static JoinTable of(String tableName, String valueColumn, String textColumn, String filter) {
        // Reuses the one-argument factory and the chained setters, so both factories build objects
        // the same way.
        JoinTable joinTable = of(tableName).value(valueColumn).text(textColumn);
        joinTable.filter = filter;
        return joinTable;
    }

    public JoinTable value(String valueColumn) {
        this.valueColumn = valueColumn;
        return this;
    }

    public JoinTable text(String textColumn) {
        this.textColumn = textColumn;
        return this;
    }
}
