/*
 * Lazily creates and returns the process's only ServiceDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.core.datasource.service;

/**
 * The one ServiceDataSource of the process.
 */
public final class ServiceDataSourceImpl implements ServiceDataSource {

    private static ServiceDataSourceImpl instance = null;

    private ServiceDataSourceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized ServiceDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new ServiceDataSourceImpl();
        }
        return instance;
    }
}
