/*
 * Checks CallState's fallbacks: a new state is UNKNOWN with STATUS_CODE_NOT_PROVIDED, a blank
 * reason reads as REASON_NOT_PROVIDED and a null type reads as UNKNOWN, while the three-argument
 * constructor keeps a null reason as null.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CallStateTest {

	@Test
	public void blankReasonAndNullTypeFallBack() {
		CallState state = new CallState();
		assertEquals(CallState.Type.UNKNOWN, state.getType());
		assertEquals(CallState.STATUS_CODE_NOT_PROVIDED, state.getStatusCode());
		state.setReason(" \t");
		assertEquals(CallState.REASON_NOT_PROVIDED, state.getReason());
		state.setType(CallState.Type.IN_CALL);
		state.setType(null);
		assertEquals(CallState.Type.UNKNOWN, state.getType());
		assertEquals(null, new CallState(null, null, 1).getReason());
	}
}
