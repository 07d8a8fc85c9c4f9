package com.ixroto.kandy.core.datasource.contact.contract;

/**
 * The contact data source that KandyProvider hands out.
 */
public interface ContactDataSource {
}
