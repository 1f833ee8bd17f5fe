/*
 * Entry point of the program: main passes this class and the command-line arguments to
 * SpringApplication.run, which builds and starts the context.
 */
package com.callevex.carbon;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 程序入口: 扫描com.callevex.carbon下各模块的组件
 */
@SpringBootApplication
public class CarbonApplication {

    public static void main(String[] args) {
        SpringApplication.run(CarbonApplication.class, args);
    }
}
