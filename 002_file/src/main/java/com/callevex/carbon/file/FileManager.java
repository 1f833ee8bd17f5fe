/*
 * Gives the application one entry point for storing and reading files. The constructor takes the
 * root directory from the properties and always builds a TimeStampFileStore on it, so every key it
 * hands out is a timestamp key. Each public method passes its arguments straight to that store and
 * returns the store's result unchanged.
 */
package com.callevex.carbon.file;

import com.callevex.carbon.file.config.AppFileProperties;
import com.callevex.carbon.file.model.FileInfo;
import com.callevex.carbon.file.store.IFileStore;
import com.callevex.carbon.file.store.TimeStampFileStore;

import java.io.File;
import java.io.InputStream;

public class FileManager {

    private AppFileProperties properties;
    private File root;
    private IFileStore fileStore;

    public FileManager(AppFileProperties properties) {
        this.properties = properties;
        this.root = new File(properties.getRoot());
        // Building the store creates the root directory and its index file at once, so a
        // FileManager is ready to use when the constructor returns.
        this.fileStore = new TimeStampFileStore(root);
    }

    public boolean exist(String key) {
        return fileStore.exist(key);
    }

    public FileInfo putFile(File file) {
        return fileStore.putFile(file);
    }

    public FileInfo putFile(InputStream is, String fileName) {
        return fileStore.putFile(is, fileName);
    }

    public FileInfo getFileInfo(String key) {
        return fileStore.getFileInfo(key);
    }

    public byte[] getBytes(String key) {
        return fileStore.getBytes(key);
    }

}
