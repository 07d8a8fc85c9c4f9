/*
 * Gives an endpoint's user name, domain, full URI and whether it is a contact or group.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * The address of an endpoint: user name at domain.
 */
public interface IKandyRecord {

    String getDomain();

    KandyRecordType getType();

    String getUri();

    String getUserName();
}
