/*
 * Lazily creates and returns the process's only ConferenceDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.conference.contract.ConferenceDataSource;

/**
 * The one ConferenceDataSource of the process.
 */
public final class ConferenceDataSourceImpl implements ConferenceDataSource {

    private static ConferenceDataSourceImpl instance = null;

    private ConferenceDataSourceImpl() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build an
     * instance.
     */
    public static synchronized ConferenceDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new ConferenceDataSourceImpl();
        }
        return instance;
    }
}
