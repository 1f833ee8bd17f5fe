/*
 * Holds the app.jpa settings: a SQL resource path defaulting to "sql" and a dev-mode flag
 * defaulting to true.
 */
package com.callevex.carbon.jpa.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "app.jpa")
public class AppJpaProperties {

    @Value("${app.jpa.sqlPath:sql}")
    private String sqlPath;

    @Value("${app.jpa.devMode:true}")
    private boolean devMode;

    public String getSqlPath() {
        return sqlPath;
    }

    public boolean isDevMode() {
        return devMode;
    }
}
