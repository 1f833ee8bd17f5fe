/*
 * Plain bean pairing a module version and its description with the URL of its database script.
 */
package com.callevex.carbon.web.module;

import java.net.URL;

import lombok.Getter;
import lombok.Setter;

/**
 * 模块版本,resourceUrl是该版本在当前数据库下的脚本地址(不存在时为null)
 */
@Getter
@Setter
public class ModuleVersion {

    private String version;

    private String description;

    private URL resourceUrl;
}
