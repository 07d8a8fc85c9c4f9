/*
 * Lazily creates the only SettingsProvider, which builds one ConfigurationHolder along with
 * itself. Every caller therefore gets the same holder, and that holder reads the SDK's
 * Configuration afresh each time it is asked.
 */
package com.ixroto.kandy.engine.settings.provider;

/**
 * Hands out the holder of the mobile SDK's settings.
 */
public final class SettingsProvider {

    private static SettingsProvider instance = null;
    private final ConfigurationHolder mConfigurationHolder = new ConfigurationHolder();

    private SettingsProvider() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two providers.
     */
    public static synchronized SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    public ConfigurationHolder getConfigurationHolder() {
        return mConfigurationHolder;
    }
}
