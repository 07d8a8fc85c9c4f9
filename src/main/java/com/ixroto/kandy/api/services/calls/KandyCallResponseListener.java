/*
 * Receives the outcome of a request on a call, with the call itself.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Result of a request on a call.
 */
public interface KandyCallResponseListener {

    void onRequestSucceeded(IKandyCall call);

    void onRequestFailed(IKandyCall call, int responseCode, String err);
}
