/*
 * Single-method callback; the call it hands over still needs one of the establish methods before
 * it connects.
 */
package com.ixroto.mobile.api.services.call;

/**
 * Result of CallServiceInterface.createOutgoingCall: the created call, not yet established.
 */
public interface OutgoingCallCreateInterface {

	void callCreated(OutgoingCallInterface call);
}
