package com.callevex.carbon.jpa;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试上下文: 本包是自动配置包,测试实体和DAO在其中
 */
@SpringBootApplication
public class JpaTestApplication {
}
