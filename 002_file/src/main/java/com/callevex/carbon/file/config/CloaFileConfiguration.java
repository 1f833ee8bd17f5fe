/*
 * Enables binding of AppFileProperties and registers one FileManager bean built from it, so the
 * storage root is created while the Spring context starts.
 */
package com.callevex.carbon.file.config;

import com.callevex.carbon.file.FileManager;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({AppFileProperties.class})
public class CloaFileConfiguration {


    @Bean
    public FileManager fileManager(AppFileProperties properties) {
        return new FileManager(properties);
    }
}
