package com.ixroto.kandy.core.datasource.message.contract;

/**
 * The message data source that KandyProvider hands out.
 */
public interface MessageDataSource {
}
