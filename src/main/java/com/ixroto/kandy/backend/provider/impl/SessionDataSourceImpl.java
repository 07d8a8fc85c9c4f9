/*
 * Lazily creates and returns the process's only SessionDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.session.contract.SessionDataSource;

/**
 * The one SessionDataSource of the process.
 */
public final class SessionDataSourceImpl implements SessionDataSource {

    private static SessionDataSourceImpl instance = null;

    private SessionDataSourceImpl() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized SessionDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new SessionDataSourceImpl();
        }
        return instance;
    }
}
