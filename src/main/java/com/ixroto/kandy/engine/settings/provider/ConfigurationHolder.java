/*
 * Passes through to the mobile SDK's Configuration singleton, fetched again on every call. It
 * keeps no state of its own.
 */
package com.ixroto.kandy.engine.settings.provider;

import com.ixroto.mobile.api.utilities.Configuration;

/**
 * Holds the mobile SDK's settings.
 */
public class ConfigurationHolder {

    public Configuration getConfiguration() {
        return Configuration.getInstance();
    }
}
