/*
 * Adds no behavior of its own. CallService creates it instead of OutgoingCall under an anonymous
 * login, so its type alone marks the call.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;

/**
 * Outgoing call of an anonymous login: sent as a "callMeRequest" (see RequestAdapter).
 */
public class AnonymousCall extends OutgoingCall {

	protected AnonymousCall(String callId, String originator, String terminator, CallApplicationListener anActionInterface) {
		super(callId, originator, terminator, anActionInterface);
	}
}
