package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.internal.rest.KandyRequest;

/**
 * Result of a provisioning request: the server's answer.
 */
public interface KandyProvisionInfoResponseListener extends KandyRequest.Callback {
}
