/*
 * Reads, at construction, every XML file under the configured SQL path in all classpath roots, and
 * stores each sql element's text under the key namespace plus id. sqlMap holds the SQL, and
 * fileMap holds each file's modification time from its last read. In dev mode each lookup first
 * reloads files whose time has changed, so edits take effect without a restart.
 */
package com.callevex.carbon.jpa.sql;

import cn.hutool.core.util.XmlUtil;

import com.callevex.carbon.jpa.config.AppJpaProperties;
import com.callevex.carbon.jpa.exception.AppJpaRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;

/**
 * SQL资源管理: 读取 classpath*:{sqlPath}/**&#47;*.xml 中的SQL,
 * 文件格式为 &lt;sqls namespace="实体类名"&gt;&lt;sql id="方法名"&gt;...&lt;/sql&gt;&lt;/sqls&gt;。
 * 开发模式下,查询SQL时会重新读取已修改过的文件。
 */
public class SqlResourceManager {

    private static final Logger log = LoggerFactory.getLogger(SqlResourceManager.class);

    private final AppJpaProperties properties;

    /**
     * Concurrent so that lookups can read it without the lock that load and reloadChanged hold.
     */
    private final Map<String, SqlResource> sqlMap = new ConcurrentHashMap<>();

    /**
     * 已读取的文件及其读取时的修改时间
     */
    private final Map<Resource, Long> fileMap = new HashMap<>();

    public SqlResourceManager(DataSource dataSource, AppJpaProperties properties) {
        this.properties = properties;
        try {
            Resource[] resources = new PathMatchingResourcePatternResolver()
                    .getResources("classpath*:" + properties.getSqlPath() + "/**/*.xml");
            for (Resource resource : resources) {
                // An IO error on any file ends the whole construction with AppJpaRuntimeException.
                load(resource);
            }
        } catch (IOException e) {
            throw new AppJpaRuntimeException("SQL资源文件读取失败", e);
        }
        log.info("共加载{}个SQL资源文件,{}条SQL.", fileMap.size(), sqlMap.size());
    }

    /**
     * 根据key获取SQL资源,不存在时为null
     */
    public SqlResource getSqlResource(String key) {
        if (properties.isDevMode()) {
            // The reload runs before the lookup and under the instance lock; outside dev mode the
            // map is only read.
            reloadChanged();
        }
        return sqlMap.get(key);
    }

    public Map<String, SqlResource> getSqlMap() {
        return sqlMap;
    }

    private synchronized void reloadChanged() {
        fileMap.forEach((resource, lastModified) -> {
            // Any difference, older or newer, counts as a change; a file whose time cannot be read
            // is compared as 0.
            if (lastModified(resource) != lastModified) {
                // load puts into fileMap while forEach walks it, but the key already exists, so
                // only its value is replaced and the map's structure stays unchanged.
                load(resource);
            }
        });
    }

    private synchronized void load(Resource resource) {
        try (InputStream is = resource.getInputStream()) {
            Element root = XmlUtil.readXML(is).getDocumentElement();
            String namespace = root.getAttribute("namespace");
            for (Element sql : XmlUtil.getElements(root, "sql")) {
                // A later file or id with the same key overwrites the earlier entry, and reloading
                // a file only adds or replaces keys, never removes them.
                String key = namespace + "." + sql.getAttribute("id");
                sqlMap.put(key, new SqlResource(key, sql.getTextContent()));
            }
            // The time is recorded only after parsing succeeds, so a failed reload leaves the old
            // time and the file is tried again on the next lookup.
            fileMap.put(resource, lastModified(resource));
        } catch (IOException e) {
            throw new AppJpaRuntimeException("SQL资源文件读取失败:" + resource, e);
        }
    }

    private long lastModified(Resource resource) {
        try {
            return resource.lastModified();
        } catch (IOException e) {
            // A resource whose time cannot be read reports 0 both when first loaded and when
            // checked, so it is never seen as changed.
            return 0L;
        }
    }
}
