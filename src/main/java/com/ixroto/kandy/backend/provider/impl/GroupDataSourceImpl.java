/*
 * Lazily creates and returns the process's only GroupDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.group.contract.GroupDataSource;

/**
 * The one GroupDataSource of the process.
 */
public final class GroupDataSourceImpl implements GroupDataSource {

    private static GroupDataSourceImpl instance = null;

    private GroupDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized GroupDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new GroupDataSourceImpl();
        }
        return instance;
    }
}
