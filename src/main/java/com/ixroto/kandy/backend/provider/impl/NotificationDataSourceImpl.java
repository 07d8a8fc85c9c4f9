/*
 * Lazily creates and returns the process's only NotificationDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.notification.contract.NotificationDataSource;

/**
 * The one NotificationDataSource of the process.
 */
public final class NotificationDataSourceImpl implements NotificationDataSource {

    private static NotificationDataSourceImpl instance = null;

    private NotificationDataSourceImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized NotificationDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new NotificationDataSourceImpl();
        }
        return instance;
    }
}
