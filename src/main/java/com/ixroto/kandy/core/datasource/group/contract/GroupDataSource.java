package com.ixroto.kandy.core.datasource.group.contract;

/**
 * The group data source that KandyProvider hands out.
 */
public interface GroupDataSource {
}
