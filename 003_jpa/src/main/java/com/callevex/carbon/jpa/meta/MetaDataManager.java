/*
 * Reads table descriptions from a database through JDBC metadata, collecting each matching table's
 * name, type, remarks, primary keys and columns into MetaTable and MetaColumn objects. The
 * getMetaTable and getMetaTables overloads all end in getTableMetaInfo, which opens one connection
 * per call and closes it, with its result sets, when done. getCatalog and getSchema log their own
 * failures and return null, while a failed metadata read is rethrown as AppJpaMetadataException.
 */
package com.callevex.carbon.jpa.meta;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.meta.MetaUtil;
import cn.hutool.db.meta.TableType;

import com.callevex.carbon.jpa.exception.AppJpaMetadataException;
import com.callevex.carbon.jpa.meta.modal.MetaColumn;
import com.callevex.carbon.jpa.meta.modal.MetaTable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.orm.jpa.DataBaseUtil;
import org.springframework.orm.jpa.vendor.Database;

public class MetaDataManager {
    private static final Logger log = LoggerFactory.getLogger(MetaDataManager.class);
    private DataSource dataSource;
    private Database database;

    public MetaDataManager(DataSource dataSource) {
        this.dataSource = dataSource;
        this.database = DataBaseUtil.getDatabase(dataSource);
    }

    public List<String> getTables() {
        // Returns names only, through Hutool's own metadata lookup rather than getTableMetaInfo.
        return MetaUtil.getTables(dataSource);
    }

    public MetaTable getMetaTable(String tableName) {
        // Searches only base tables in the connection's current schema.
        return getMetaTable(tableName, null, TableType.TABLE);
    }

    public List<MetaTable> getMetaTables() {
        return getMetaTables(null, null, TableType.TABLE);
    }

    public List<MetaTable> getMetaTables(String tableName, String schema, TableType... types) {
        return getTableMetaInfo(schema, tableName, types);
    }

    public MetaTable getMetaTable(String tableName, String schema, TableType... types) {
        List<MetaTable> list = getTableMetaInfo(schema, tableName, types);
        // JDBC treats tableName as a LIKE pattern, so '_' or '%' can match several tables; only
        // the first row is kept, and null means nothing matched.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<MetaTable> getTableMetaInfo(String schema, String tableName, TableType... types) {
        List<MetaTable> tables = new ArrayList<MetaTable>();
        try (Connection conn = dataSource.getConnection()) {
            String catalog = getCatalog(conn);

            // A null schema falls back to the connection's current schema. A null catalog, as
            // getCatalog returns on failure, does not narrow the search.
            if (null == schema) {
                schema = getSchema(conn);
            }
            final DatabaseMetaData metaData = conn.getMetaData();

            // The TableType values are turned into strings for the driver's type filter.
            try (ResultSet rs = metaData.getTables(catalog, schema, tableName, Convert.toStrArray(types))) {
                if (null != rs) {
                    while (rs.next()) {
                        MetaTable table = new MetaTable();
                        String tablename = rs.getString("TABLE_NAME");
                        String remarks = rs.getString("REMARKS");
                        String type = rs.getString("TABLE_TYPE");
                        if (StrUtil.isNotBlank(tablename)) {
                            table.setName(tablename);
                            // TABLE_TYPE must equal a MetaTable.TableType constant name exactly,
                            // or valueOf throws IllegalArgumentException, which the SQLException
                            // handler below does not catch.
                            table.setType(MetaTable.TableType.valueOf(type));
                            // Remarks are kept only for base tables.
                            if (table.getType() == MetaTable.TableType.TABLE) {
                                table.setComment(remarks);
                            }
                            // Key names are read before the columns so that each column can be
                            // flagged as it is built; a composite key yields several names.
                            List<String> pknames = new ArrayList<>();
                            try (ResultSet rspk = metaData.getPrimaryKeys(catalog, schema, table.getName())) {
                                if (null != rspk) {
                                    while (rspk.next()) {
                                        pknames.add(rspk.getString("COLUMN_NAME"));
                                    }
                                }
                            }
                            try (ResultSet rscol = metaData.getColumns(catalog, schema, table.getName(), null)) {
                                if (null != rscol) {
                                    while (rscol.next()) {
                                        MetaColumn column = MetaColumn.of(rscol);
                                        // Exact, case-sensitive name match; key columns go into
                                        // both the PK list and the full column list.
                                        if (pknames.contains(column.getName())) {
                                            column.setPk(true);
                                            table.addPK(column);
                                        }
                                        table.addColumn(column);
                                    }
                                }
                            }
                        }
                        // Added for every row, including one left unfilled because its TABLE_NAME
                        // was blank.
                        tables.add(table);
                    }
                }
            }

        } catch (SQLException e) {
            // A failed read is thrown, so it is not taken for an empty result.
            throw new AppJpaMetadataException(e.getMessage(), e);
        }
        return tables;
    }


    /**
     * Returns null when there is no connection or the driver fails; the error is logged, not
     * thrown.
     */
    private String getCatalog(Connection conn) {
        if (null == conn) {
            return null;
        }

        try {
            return conn.getCatalog();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same fallback as getCatalog, applied to the connection's current schema.
     */
    private String getSchema(Connection conn) {
        if (null == conn) {
            return null;
        }

        try {
            return conn.getSchema();
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
}
