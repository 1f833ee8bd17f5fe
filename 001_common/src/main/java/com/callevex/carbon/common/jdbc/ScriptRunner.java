/*
 * Subclass of MyBatis's ScriptRunner under this package's name that adds no behaviour; it only
 * forwards the JDBC connection.
 */
package com.callevex.carbon.common.jdbc;

import java.sql.Connection;

/**
 * SQL脚本执行器,脚本的解析和执行交给mybatis的ScriptRunner
 */
public class ScriptRunner extends org.apache.ibatis.jdbc.ScriptRunner {

    public ScriptRunner(Connection connection) {
        super(connection);
    }
}
