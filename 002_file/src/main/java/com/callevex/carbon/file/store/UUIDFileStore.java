/*
 * A LocalFileStore whose keys come from UUIDKeyStrategy. The strategy instance is static and
 * shared, and each constructor resets its root.
 */
package com.callevex.carbon.file.store;

import com.callevex.carbon.file.store.strategy.IFileKeyStrategy;
import com.callevex.carbon.file.store.strategy.UUIDKeyStrategy;

import java.io.File;

public class UUIDFileStore extends LocalFileStore implements IFileStore {

    private static IFileKeyStrategy strategy = new UUIDKeyStrategy();

    public UUIDFileStore(File rootPath) {
        super(rootPath, strategy);
    }

}
