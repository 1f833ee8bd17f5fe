package com.callevex.carbon.file.store.strategy;

import java.io.File;

/**
 * Maps keys to files under a root; call setRoot before resolveFile.
 */
public interface IFileKeyStrategy {

    /**
     * 设置根目录
     *
     * @param root
     */
    void setRoot(File root);

    /**
     * 生成文件key
     *
     * @return
     */
    String genKey();

    /**
     * 解析文件key
     *
     * @param key
     * @return
     */
    File resolveFile(String key);

}
