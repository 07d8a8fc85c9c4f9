package com.ixroto.kandy.core.datasource.call.contract;

/**
 * The call data source that KandyProvider hands out.
 */
public interface CallDataSource {
}
