package com.ixroto.kandy.core.datasource.settings.contract;

/**
 * The settings data source that KandyProvider hands out.
 */
public interface SettingsDataSource {
}
