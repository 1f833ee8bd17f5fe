/*
 * Mutable description of one stored file: its key, its original name and that name's extension,
 * its size in bytes and the absolute path it is stored at. Each setter returns this so that calls
 * can be chained.
 */
package com.callevex.carbon.file.model;

public class FileInfo {

    private String key;

    private String name;

    private String ext;

    private long size;

    private String path;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public FileInfo setKey(final String key) {
        this.key = key;
        return this;
    }

    public FileInfo setName(final String name) {
        this.name = name;
        return this;
    }

    public FileInfo setExt(final String ext) {
        this.ext = ext;
        return this;
    }

    public FileInfo setSize(final long size) {
        this.size = size;
        return this;
    }

    public FileInfo setPath(final String path) {
        this.path = path;
        return this;
    }
}
