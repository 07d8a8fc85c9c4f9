package com.ixroto.kandy.core.datasource.service;

/**
 * The service data source that KandyProvider hands out.
 */
public interface ServiceDataSource {
}
