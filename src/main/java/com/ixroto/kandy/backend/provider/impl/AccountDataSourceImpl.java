/*
 * Lazily creates and returns the process's only AccountDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.account.contract.AccountDataSource;

/**
 * The one AccountDataSource of the process.
 */
public final class AccountDataSourceImpl implements AccountDataSource {

    private static AccountDataSourceImpl instance = null;

    private AccountDataSourceImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized AccountDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new AccountDataSourceImpl();
        }
        return instance;
    }
}
