/*
 * Lazily creates and returns the process's only ChatDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.chat.contract.ChatDataSource;

/**
 * The one ChatDataSource of the process.
 */
public final class ChatDataSourceImpl implements ChatDataSource {

    private static ChatDataSourceImpl instance = null;

    private ChatDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ChatDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new ChatDataSourceImpl();
        }
        return instance;
    }
}
