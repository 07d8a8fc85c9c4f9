/*
 * Lazily creates and returns the process's only RegistrationDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.registration.contract.RegistrationDataSource;

/**
 * The one RegistrationDataSource of the process.
 */
public final class RegistrationDataSourceImpl implements RegistrationDataSource {

    private static RegistrationDataSourceImpl instance = null;

    private RegistrationDataSourceImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized RegistrationDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new RegistrationDataSourceImpl();
        }
        return instance;
    }
}
