/*
 * Lazily creates and returns the process's only CallDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.call.contract.CallDataSource;

/**
 * The one CallDataSource of the process.
 */
public final class CallDataSourceImpl implements CallDataSource {

    private static CallDataSourceImpl instance = null;

    private CallDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized CallDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new CallDataSourceImpl();
        }
        return instance;
    }
}
