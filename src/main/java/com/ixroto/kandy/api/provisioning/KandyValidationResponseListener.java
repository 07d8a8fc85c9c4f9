package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.internal.rest.KandyRequest;

/**
 * Result of a provisioning request: the server's answer.
 */
public interface KandyValidationResponseListener extends KandyRequest.Callback {
}
