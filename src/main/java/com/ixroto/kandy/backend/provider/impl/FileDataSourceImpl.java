/*
 * Lazily creates and returns the process's only FileDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.file.contract.FileDataSource;

/**
 * The one FileDataSource of the process.
 */
public final class FileDataSourceImpl implements FileDataSource {

    private static FileDataSourceImpl instance = null;

    private FileDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized FileDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new FileDataSourceImpl();
        }
        return instance;
    }
}
