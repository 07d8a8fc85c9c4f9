/*
 * Lazily creates and returns the process's only ContactDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.contact.contract.ContactDataSource;

/**
 * The one ContactDataSource of the process.
 */
public final class ContactDataSourceImpl implements ContactDataSource {

    private static ContactDataSourceImpl instance = null;

    private ContactDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ContactDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new ContactDataSourceImpl();
        }
        return instance;
    }
}
