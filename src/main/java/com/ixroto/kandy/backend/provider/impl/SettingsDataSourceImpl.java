/*
 * Lazily creates and returns the process's only SettingsDataSource. The class is final and its
 * constructor private, so no other instance can be made.
 */
package com.ixroto.kandy.backend.provider.impl;

import com.ixroto.kandy.core.datasource.settings.contract.SettingsDataSource;

/**
 * The one SettingsDataSource of the process.
 */
public final class SettingsDataSourceImpl implements SettingsDataSource {

    private static SettingsDataSourceImpl instance = null;

    private SettingsDataSourceImpl() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized SettingsDataSourceImpl getInstance() {
        if (instance == null) {
            instance = new SettingsDataSourceImpl();
        }
        return instance;
    }
}
