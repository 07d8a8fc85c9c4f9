package com.ixroto.kandy.core.datasource.chat.contract;

/**
 * The chat data source that KandyProvider hands out.
 */
public interface ChatDataSource {
}
