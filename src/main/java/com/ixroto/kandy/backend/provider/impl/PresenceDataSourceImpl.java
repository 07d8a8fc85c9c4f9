/*
 * Lazily creates and returns the process's only PresenceDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.presence.contract.PresenceDataSource;

/**
 * The one PresenceDataSource of the process.
 */
public final class PresenceDataSourceImpl implements PresenceDataSource {

    private static PresenceDataSourceImpl instance = null;

    private PresenceDataSourceImpl() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized PresenceDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new PresenceDataSourceImpl();
        }
        return instance;
    }
}
