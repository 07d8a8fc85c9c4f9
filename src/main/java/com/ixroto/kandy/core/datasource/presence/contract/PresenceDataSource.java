package com.ixroto.kandy.core.datasource.presence.contract;

/**
 * The presence data source that KandyProvider hands out.
 */
public interface PresenceDataSource {
}
