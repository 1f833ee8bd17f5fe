package com.callevex.carbon.file.store;

import com.callevex.carbon.file.model.FileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Key-addressed file storage. Callers take the key from the FileInfo that putFile returns and pass
 * it to every other method; the key, not the original name, locates the file.
 */
public interface IFileStore {

    /**
     * 是否全量匹配搜索
     * @return
     */
    boolean fullSearch();

    /**
     * 存储文件并生成文件信息
     * @param file
     * @return
     */
    FileInfo putFile(File file);

    /**
     * 将流存储为文件
     * @param is
     * @param name 名称
     * @return
     */
    FileInfo putFile(InputStream is, String name);

    /**
     * 根据key获取文件信息
     * @param key
     * @return
     */
    FileInfo getFileInfo(String key);

    /**
     * 根据文件key获取文件
     * @param key
     * @return
     */
    File getFile(String key);

    /**
     * 获取文件字节数组
     * @param key
     * @return
     */
    byte[] getBytes(String key);

    /**
     * 将文件转为输入流
     * @param key
     * @return
     */
    InputStream getInputStream(String key);

    /**
     * 文件key是否存在
     * @param key
     * @return
     */
    boolean exist(String key);

    /**
     * 删除指定文件key
     * @param key
     * @return
     */
    boolean delete(String key);

    /**
     *
     * @param key
     * @return 文件大小（字节单位）
     */
    long getFileSize(String key);

    /**
     * 搜索文件
     *
     * @param search
     * @return
     */
    List<FileInfo> search(String search);

}
