package com.ixroto.kandy.core.datasource.session.contract;

/**
 * The session data source that KandyProvider hands out.
 */
public interface SessionDataSource {
}
