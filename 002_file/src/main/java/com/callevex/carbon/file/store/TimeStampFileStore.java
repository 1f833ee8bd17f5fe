/*
 * A LocalFileStore whose keys come from TimeStampKeyStrategy. The strategy is static, so every
 * instance shares one counter, and each constructor resets its root.
 */
package com.callevex.carbon.file.store;

import com.callevex.carbon.file.store.strategy.IFileKeyStrategy;
import com.callevex.carbon.file.store.strategy.TimeStampKeyStrategy;

import java.io.File;

public class TimeStampFileStore extends LocalFileStore implements IFileStore {

    private static IFileKeyStrategy strategy = new TimeStampKeyStrategy();

    public TimeStampFileStore(File rootPath) {
        super(rootPath, strategy);
    }

}
