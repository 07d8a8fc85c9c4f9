package com.ixroto.kandy.core.datasource.registration.contract;

/**
 * The registration data source that KandyProvider hands out.
 */
public interface RegistrationDataSource {
}
