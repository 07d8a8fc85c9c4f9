/*
 * Lazily creates and returns the process's only MessageDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.message.contract.MessageDataSource;

/**
 * The one MessageDataSource of the process.
 */
public final class MessageDataSourceImpl implements MessageDataSource {

    private static MessageDataSourceImpl instance = null;

    private MessageDataSourceImpl() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized MessageDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new MessageDataSourceImpl();
        }
        return instance;
    }
}
