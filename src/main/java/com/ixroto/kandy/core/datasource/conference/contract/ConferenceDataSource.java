package com.ixroto.kandy.core.datasource.conference.contract;

/**
 * The conference data source that KandyProvider hands out.
 */
public interface ConferenceDataSource {
}
