/*
 * Uses a 36-character random UUID as the key and turns its hyphen-separated groups into nested
 * directories under the root, with the full key as the file name. As in the timestamp strategy,
 * the path is checked to stay inside the root.
 */
package com.callevex.carbon.file.store.strategy;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

public class UUIDKeyStrategy implements IFileKeyStrategy {

    public static final int KEY_LENGTH = 36;

    private File root;

    public UUIDKeyStrategy() {

    }

    /**
     * 设置根目录
     *
     * @param root
     */
    @Override
    public void setRoot(File root) {
        this.root = root;
    }

    /**
     * 生成文件key
     *
     * @return
     */
    @Override
    public String genKey() {
        //生成36位的uuid
        return IdUtil.fastUUID();
    }

    /**
     * 解析文件key
     *
     * @param key
     * @return
     */
    @Override
    public File resolveFile(String key) {
        // Each hyphen becomes a directory separator, so "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee" is
        // stored at "aaaaaaaa/bbbb/cccc/dddd/eeeeeeeeeeee/aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee".
        String path = StrUtil.replace(key, "-", "/", false);
        String relativePath = path + "/" + key;
        File file = new File(this.root, relativePath);
        checkInRoot(file, key);
        return file;
    }

    private void checkInRoot(File file, String key) {
        try {
            Path base = this.root.getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            // Keys whose canonical path is the root itself or lies outside it are rejected. This
            // matters because the key's own characters become path segments.
            if (target.equals(base) || !target.startsWith(base)) {
                throw new IllegalArgumentException("文件key不合法: " + key);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
