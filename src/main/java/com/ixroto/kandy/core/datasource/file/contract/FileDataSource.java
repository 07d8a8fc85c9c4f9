package com.ixroto.kandy.core.datasource.file.contract;

/**
 * The file data source that KandyProvider hands out.
 */
public interface FileDataSource {
}
