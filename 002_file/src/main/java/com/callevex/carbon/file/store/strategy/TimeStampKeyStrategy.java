/*
 * Builds 18-character keys from the current second plus a four-digit counter. It stores each key
 * at root/yyyy/MM/dd/key and rejects any key whose path falls outside the root. setRoot must be
 * called before resolveFile. genKey is synchronized because the counter and lastSecond change
 * together.
 */
package com.callevex.carbon.file.store.strategy;

import cn.hutool.core.date.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class TimeStampKeyStrategy implements IFileKeyStrategy {

    /**
     * 自增id
     */
    private AtomicInteger id = new AtomicInteger(0);
    /**
     * id循环上限 也就是每秒 最多能处理的数字数量
     */
    private static final int MAX_ID = 9999;
    /**
     * 上一次生成id的秒钟
     */
    private long lastSecond = 0;
    /**
     * key长度 时间长度+编号
     */
    public static final int KEY_LENGTH = "yyyyMMddHHmmss".length() + 4;
    private File root;

    public TimeStampKeyStrategy() {

    }

    @Override
    public void setRoot(File root) {
        this.root = root;
    }

    @Override
    public synchronized String genKey() {
        long curSecond = DateUtil.currentSeconds();
        // The counter restarts when the second changes, so the first key of each second ends in
        // 0001. The key is stamped with the second the counter belongs to.
        if (curSecond != this.lastSecond) {
            this.id.set(0);
            this.lastSecond = curSecond;
        }
        // Fourteen date digits are followed by the zero-padded counter, so the third key made
        // within one second ends in 0003.
        return DateUtil.format(new Date(curSecond * 1000), "yyyyMMddHHmmss") + String.format("%04d", this.nextId());
    }

    @Override
    public File resolveFile(String key) {
        StringBuilder path = new StringBuilder(10);
        // Characters 0–4, 4–6 and 6–8 become the year, month and day directories. A key shorter
        // than eight characters throws StringIndexOutOfBoundsException here.
        path.append(key.subSequence(0, 4)).append("/").append(key.subSequence(4, 6)).append("/").append(key.subSequence(6, 8));
        String relativePath = path.toString() + "/" + key;
        File file = new File(this.root, relativePath);
        checkInRoot(file, key);
        return file;
    }

    private void checkInRoot(File file, String key) {
        try {
            Path base = this.root.getCanonicalFile().toPath();
            Path target = file.getCanonicalFile().toPath();
            // Canonical paths resolve ".." segments and links first. A key that resolves to the
            // root itself, or anywhere outside it, throws IllegalArgumentException, and an
            // IOException from canonicalising is rethrown unchecked.
            if (target.equals(base) || !target.startsWith(base)) {
                throw new IllegalArgumentException("文件key不合法: " + key);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int nextId() {
        // Values run from 1 to 9999, and after 9999 within the same second the next value is 1
        // again.
        if (this.id.get() >= MAX_ID) {
            this.id.set(0);
        }
        return this.id.incrementAndGet();
    }
}
