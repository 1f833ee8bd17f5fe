/*
 * Exercises file storage against a JUnit temporary directory: a FileManager built from
 * AppFileProperties, plus UUIDFileStore and TimeStampFileStore used directly. The tests cover
 * storing from a file and from a stream, reading back bytes and metadata, deleting, and refusing
 * keys that climb out of the root or are empty.
 */
package com.callevex.carbon.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;

import com.callevex.carbon.file.config.AppFileProperties;
import com.callevex.carbon.file.exception.FileStoreException;
import com.callevex.carbon.file.model.FileInfo;
import com.callevex.carbon.file.store.IFileStore;
import com.callevex.carbon.file.store.TimeStampFileStore;
import com.callevex.carbon.file.store.UUIDFileStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

class FileStoreTest {

    @TempDir
    Path dir;

    @Test
    void fileManagerStoresFileAndStreamUnderItsRoot() {
        AppFileProperties properties = new AppFileProperties();
        // The root field is set by reflection before FileManager is built from these properties,
        // so every stored file lands under the temp directory.
        ReflectionTestUtils.setField(properties, "root", dir.toString());
        FileManager manager = new FileManager(properties);

        File source = FileUtil.writeUtf8String("hello", dir.resolve("a.txt").toFile());
        FileInfo fromFile = manager.putFile(source);
        FileInfo fromStream = manager.putFile(new ByteArrayInputStream("world".getBytes(StandardCharsets.UTF_8)), "b.png");

        // This assertion fixes the key length of the manager's default store at 18 characters.
        assertEquals(18, fromFile.getKey().length());
        assertTrue(manager.exist(fromFile.getKey()));
        assertEquals("a.txt", manager.getFileInfo(fromFile.getKey()).getName());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), manager.getBytes(fromFile.getKey()));
        FileInfo info = manager.getFileInfo(fromStream.getKey());
        assertEquals("b.png", info.getName());
        // The extension comes from the name passed with the stream, and size 5 is the byte count
        // of UTF-8 "world".
        assertEquals("png", info.getExt());
        assertEquals(5, info.getSize());
        // The stored path must lie under the configured root.
        assertTrue(info.getPath().startsWith(dir.toString()));
    }

    @Test
    void uuidStoreReadsBackDeletesAndKeepsNamesAcrossInstances() {
        IFileStore store = new UUIDFileStore(dir.toFile());
        String key = store.putFile(new ByteArrayInputStream("data".getBytes(StandardCharsets.UTF_8)), "c.txt").getKey();

        assertEquals("data", IoUtil.readUtf8(store.getInputStream(key)));
        // A second store opened on the same directory still reports the original name, so the name
        // is not held only in the first instance's memory.
        assertEquals("c.txt", new UUIDFileStore(dir.toFile()).getFileInfo(key).getName());
        assertTrue(store.delete(key));
        // After deletion, exist is false and getFileInfo returns null, but getBytes throws
        // FileStoreException instead of returning null.
        assertFalse(store.exist(key));
        assertNull(store.getFileInfo(key));
        assertThrows(FileStoreException.class, () -> store.getBytes(key));
    }

    @Test
    void keysOutsideTheRootOrEmptyAreRefused() {
        IFileStore store = new TimeStampFileStore(dir.toFile());
        // A relative key that climbs with .. above the root must be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> store.exist("2020/../../../x"));
        // UUID-style keys whose segments are .. are refused the same way.
        assertThrows(IllegalArgumentException.class, () -> new UUIDFileStore(dir.toFile()).exist("..-..-..-..-x"));
        // An empty key gives FileStoreException rather than IllegalArgumentException.
        assertThrows(FileStoreException.class, () -> store.getFileInfo(""));
    }
}
