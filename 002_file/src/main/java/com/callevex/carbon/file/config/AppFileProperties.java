/*
 * Holds the storage root directory; when app.file.root is unset the value is "file", a path
 * relative to the working directory.
 */
package com.callevex.carbon.file.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 文件存储配置
 */
@ConfigurationProperties(prefix = "app.file")
public class AppFileProperties {

    @Value("${app.file.root:file}")
    private String root;

    public String getRoot() {
        return root;
    }

}
