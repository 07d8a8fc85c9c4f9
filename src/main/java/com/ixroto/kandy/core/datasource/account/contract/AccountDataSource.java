package com.ixroto.kandy.core.datasource.account.contract;

/**
 * The account data source that KandyProvider hands out.
 */
public interface AccountDataSource {
}
