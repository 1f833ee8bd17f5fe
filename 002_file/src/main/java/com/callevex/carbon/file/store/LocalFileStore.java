/*
 * Keeps files in a root directory and names each one by a key that an IFileKeyStrategy both
 * generates and maps to a path under that root. The original file names live in a properties index
 * in the root, which is rewritten on each put. Reads resolve the key to a path, check that the
 * file exists, and build a FileInfo from the file on disk and its index entry. getFile, getBytes
 * and getInputStream all go through getExistFileInfo, so a missing file throws instead of
 * returning null.
 */
package com.callevex.carbon.file.store;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.setting.dialect.Props;

import com.callevex.carbon.file.exception.FileStoreException;
import com.callevex.carbon.file.model.FileInfo;
import com.callevex.carbon.file.store.strategy.IFileKeyStrategy;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFileStore implements IFileStore {

    private static final Logger log = LoggerFactory.getLogger(LocalFileStore.class);

    /**
     * Sits in the root next to the stored files and maps each key to the original file name.
     */
    private static final String INDEX_FILE = "fileindex.properties";

    private File rootPath;

    private File indexFile;

    private IFileKeyStrategy keyStrategy;

    private Props fileIndex;

    /**
     * The root is created first so the index can be touched inside it. setRoot comes last, and
     * every later resolveFile depends on it.
     */
    public LocalFileStore(File rootPath, IFileKeyStrategy keyStrategy) {
        this.rootPath = FileUtil.mkdir(rootPath);
        this.indexFile = new File(this.rootPath, INDEX_FILE);
        if (!indexFile.exists()) {
            this.indexFile = FileUtil.touch(indexFile);
        }
        this.fileIndex = new Props(indexFile, "UTF-8");
        if (this.rootPath == null) {
            throw new FileStoreException(StrUtil.format("文件目录创建失败{}", rootPath.getAbsolutePath()));
        }
        this.keyStrategy = keyStrategy;
        this.keyStrategy.setRoot(this.rootPath);
    }

    @Override
    public boolean fullSearch() {
        return false;
    }

    @Override
    public FileInfo putFile(File file) {
        log.info("开始存储文件:{}", file.getAbsolutePath());
        String fileKey = this.keyStrategy.genKey();
        //生成文件最终保存路径
        File storFile = this.keyStrategy.resolveFile(fileKey);
        // The index is written only after this copy returns, so a copy that throws leaves no index
        // entry. The third argument lets the copy overwrite a file already at the resolved path.
        FileUtil.copy(file, storFile, true);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setKey(fileKey);
        fileInfo.setExt(FileUtil.extName(file.getName()));
        // The size is taken from the source file, not from the copy.
        fileInfo.setSize(file.length());
        fileInfo.setName(file.getName());
        fileInfo.setPath(FileUtil.getAbsolutePath(storFile));
        //存储索引
        putIndex(fileKey, file.getName());
        return fileInfo;
    }

    /**
     * 将流存储为文件
     *
     * @param is
     * @param name 名称
     * @return
     */
    @Override
    public FileInfo putFile(InputStream is, String name) {
        log.info("开始存储文件流:{}", name);
        String fileKey = this.keyStrategy.genKey();
        //生成文件最终保存路径
        File storFile = this.keyStrategy.resolveFile(fileKey);
        //写入文件
        FileUtil.writeFromStream(is, storFile);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setKey(fileKey);
        fileInfo.setExt(FileUtil.extName(name));
        // The size is read from the written file because a stream's length is not known in
        // advance.
        fileInfo.setSize(storFile.length());
        fileInfo.setName(name);
        fileInfo.setPath(FileUtil.getAbsolutePath(storFile));
        //存储索引
        putIndex(fileKey, name);
        return fileInfo;
    }

    /**
     * 根据key获取文件信息
     *
     * @param key 文件的key
     * @return
     */
    @Override
    public FileInfo getFileInfo(String key) {
        // A null or empty key throws, while a valid key with no file behind it returns null.
        if (StrUtil.isNotEmpty(key)) {
            File file = this.keyStrategy.resolveFile(key);
            if (file.exists()) {
                //从索引中取原始文件名
                String fileName = getFileName(key);
                FileInfo fileInfo = new FileInfo();
                fileInfo.setKey(key);
                // The name is null when the index has no entry for the key, for example for a file
                // placed under the root by other means.
                fileInfo.setName(fileName);
                fileInfo.setExt(FileUtil.extName(fileName));
                fileInfo.setSize(file.length());
                fileInfo.setPath(FileUtil.getAbsolutePath(file));
                return fileInfo;
            }
            return null;
        } else {
            throw new FileStoreException("key不允许为空");
        }

    }

    /**
     * 判断文件key是否存在
     *
     * @param key
     * @return
     */
    @Override
    public boolean exist(String key) {
        // Unlike getFileInfo there is no empty-key check here. The key goes straight to
        // resolveFile, whose exceptions propagate.
        File file = this.keyStrategy.resolveFile(key);
        return file.exists();
    }

    /**
     * 删除指定文件key
     *
     * @param key
     * @return
     */
    @Override
    public boolean delete(String key) {
        File file = this.keyStrategy.resolveFile(key);
        // Only the stored file is removed; the key's index entry remains.
        return FileUtil.del(file);
    }

    /**
     * @param key
     * @return 文件大小（字节单位）
     */
    @Override
    public long getFileSize(String key) {
        File file = this.keyStrategy.resolveFile(key);
        if (file.exists()) {
            return file.length();
        }
        // A missing file gives 0, the same result as an empty stored file.
        return 0;
    }

    /**
     * 根据key获取文件
     * @param key
     * @return
     */
    @Override
    public File getFile(String key) {
        // Goes through getFileInfo, so an empty key or a missing file throws FileStoreException.
        FileInfo fileInfo = this.getExistFileInfo(key);
        return new File(fileInfo.getPath());
    }

    @Override
    public byte[] getBytes(String key) {
        FileInfo fileInfo = this.getExistFileInfo(key);
        // Loads the whole file into memory.
        return FileUtil.readBytes(fileInfo.getPath());
    }

    @Override
    public InputStream getInputStream(String key) {
        FileInfo fileInfo = this.getExistFileInfo(key);
        // The returned stream is open on the stored file, and the caller must close it.
        return FileUtil.getInputStream(fileInfo.getPath());
    }

    /**
     * Like getFileInfo, but a key with no stored file throws FileStoreException.
     */
    private FileInfo getExistFileInfo(String key) {
        FileInfo fileInfo = this.getFileInfo(key);
        if (fileInfo == null) {
            throw new FileStoreException(StrUtil.format("文件不存在:{}", key));
        }
        return fileInfo;
    }

    /**
     * 搜索文件
     *
     * @param search
     * @return
     */
    @Override
    public List<FileInfo> search(String search) {
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        return fileInfoList;
    }

    public String getFileName(String key) {
        // Returns null when the key has no index entry.
        return fileIndex.getStr(key);
    }

    /**
     * Each call writes the whole index back to disk, so the entry survives a restart.
     */
    public void putIndex(String key, String fileName) {
        this.fileIndex.setProperty(key, fileName);
        this.fileIndex.store(indexFile.getAbsolutePath());
    }

}
