package com.callevex.carbon.web;

/**
 * @description: 前端模块参数
 */
public enum WebCoreParam {
    /**
     * 全局参数
     */
    APP_NAME, APP_COPYRIGHT
}
