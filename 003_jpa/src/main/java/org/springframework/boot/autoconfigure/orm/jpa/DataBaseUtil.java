/*
 * Works out the Spring ORM Database value for a data source. It reads the JDBC URL from the
 * connection metadata, lets Spring Boot's DatabaseDriver identify the driver, and maps that driver
 * to the Database constant of the same name, with three names translated explicitly.
 */
package org.springframework.boot.autoconfigure.orm.jpa;

import java.sql.DatabaseMetaData;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DatabaseDriver;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.orm.jpa.vendor.Database;

/**
 * 根据数据源的JDBC地址判断数据库类型
 */
public final class DataBaseUtil {

    private static final Logger log = LoggerFactory.getLogger(DataBaseUtil.class);

    private DataBaseUtil() {
    }

    /**
     * 数据库类型,无法识别时为DEFAULT
     */
    public static Database getDatabase(DataSource dataSource) {
        try {
            String url = JdbcUtils.extractDatabaseMetaData(dataSource, DatabaseMetaData::getURL);
            DatabaseDriver driver = DatabaseDriver.fromJdbcUrl(url);
            // These three driver names differ from the Database constants they map to; MariaDB is
            // treated as MySQL.
            switch (driver) {
                case HSQLDB:
                    return Database.HSQL;
                case SQLSERVER:
                    return Database.SQL_SERVER;
                case MARIADB:
                    return Database.MYSQL;
                default:
                    // valueOf throws IllegalArgumentException for a driver that has no same-named
                    // constant, such as UNKNOWN, and the catch below turns that into DEFAULT.
                    return Database.valueOf(driver.name());
            }
        } catch (MetaDataAccessException | IllegalArgumentException ex) {
            // Metadata failures also end in DEFAULT, after a warning instead of an error.
            log.warn("无法识别数据源的数据库类型", ex);
        }
        return Database.DEFAULT;
    }
}
