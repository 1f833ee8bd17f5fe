/*
 * Holds one database column's metadata, read from a row of DatabaseMetaData.getColumns, together
 * with a primary-key flag and a free map of extra attributes that other code fills in. getJavaType
 * maps the stored JDBC type code to the Java class used for the column, and any code not listed
 * falls back to String.
 */
package com.callevex.carbon.jpa.meta.modal;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库字段的元数据
 */
public class MetaColumn {

    private String name;

    /**
     * JDBC类型,见java.sql.Types
     */
    private int type;

    private String typeName;

    private int size;

    private boolean nullable;

    private String comment;

    /**
     * of never sets this flag; it stays false until setPk is called.
     */
    private boolean pk;

    /**
     * 扩展属性,例如代码生成时的字典编码dicCode
     */
    private Map<String, Object> attr = new HashMap<>();

    /**
     * 从DatabaseMetaData.getColumns的一行读取字段
     */
    public static MetaColumn of(ResultSet rs) throws SQLException {
        MetaColumn column = new MetaColumn();
        column.name = rs.getString("COLUMN_NAME");
        column.type = rs.getInt("DATA_TYPE");
        column.typeName = rs.getString("TYPE_NAME");
        column.size = rs.getInt("COLUMN_SIZE");
        // NULLABLE is one of columnNoNulls, columnNullable or columnNullableUnknown; only
        // columnNullable counts, so an unknown value reads as not nullable.
        column.nullable = rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable;
        column.comment = rs.getString("REMARKS");
        return column;
    }

    /**
     * 字段对应的Java类型
     */
    public Class<?> getJavaType() {
        // For example, Types.TINYINT maps to Integer, while a code missing from the cases, such as
        // Types.CLOB, falls through to String.
        switch (type) {
            case Types.BIGINT:
                return Long.class;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return Integer.class;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimal.class;
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return Double.class;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return Date.class;
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class;
            default:
                return String.class;
        }
    }

    public void putAttr(String key, Object value) {
        attr.put(key, value);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSize() {
        return size;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public Map<String, Object> getAttr() {
        return attr;
    }
}
