/*
 * Exercises OutgoingCall created through CallFixture.created. It checks what the start request to
 * the gateway holds: from and to addresses, custom headers, supported features and the SDP offer.
 * It also covers ringing before a delayed answer, an audio-only offer, a second establish on a
 * live call, and the anonymous call used under anonymous login.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import stubs.gateway.GatewayServer;

public class OutgoingCallTest extends CallFixture {
	@Test
	public void establishedCallRingsThenIsAnswered() throws Exception {
		// With answerDelay at -1, the test expects the call to stay RINGING until the agent's
		// answer below.
		f.gateway.answerDelay = -1;
		f.events.clear();
		OutgoingCall call = created();
		call.establishCall(true, Collections.singletonMap("X-Case", "42"));
		f.await("establishCallSucceeded");
		awaitState(call, CallState.Type.RINGING);
		GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		JSONObject start = session.startRequest;
		// from is the name passed to createOutgoingCall followed by USER as a sip URI; to wraps
		// the callee the same way, without a name.
		assertEquals("Alice<sip:" + SdkFixture.USER + ">", start.getString("from"));
		assertEquals("<sip:agent@test.com>", start.getString("to"));
		// Each header map entry becomes a customParameters object with name and value.
		assertEquals("{\"name\":\"X-Case\",\"value\":\"42\"}", start.getJSONArray("customParameters").get(0).toString());
		// Only replaces is listed; ringingFeedback is a register feature and is left out.
		assertEquals("[\"replaces\"]", start.getJSONArray("supported").toString());
		assertTrue(session.offer.contains("m=video 9 "));

		f.gateway.agent("answer", new JSONObject().put("sessionData", call.getCallId()));
		awaitState(call, CallState.Type.IN_CALL);
		assertTrue(call.canReceiveVideo());
	}

	@Test
	public void audioCallOffersNoVideo() throws Exception {
		f.events.clear();
		OutgoingCall call = created();
		call.establishAudioCall();
		f.await("establishCallSucceeded");
		assertFalse(f.gateway.getCall(call.getCallId()).offer.contains("m=video"));
		// Without headers, the customParameters key is absent altogether.
		assertFalse(f.gateway.getCall(call.getCallId()).startRequest.has("customParameters"));
	}

	@Test
	public void establishingTwiceFailsAndEndsTheCall() throws Exception {
		OutgoingCall call = inCall(false, null);
		// Establishing again on a call already IN_CALL fails with 4005, and it also ends the call
		// with ENDED_BY_ERROR.
		call.establishCall(false);
		assertEquals(4005, ((MobileError) f.await("establishCallFailed")[2]).getErrorCode());
		awaitState(call, CallState.Type.ENDED);
		assertEquals(CallState.ENDED_BY_ERROR, call.getCallState().getStatusCode());
	}

	@Test
	public void anonymousLoginMakesAnAnonymousCall() throws Exception {
		// Under ANONYMOUS login, CallService creates an AnonymousCall; stop() sets the login type
		// back to REGISTERED.
		com.ixroto.mobile.impl.utilities.Config.loginType = Constants.LoginType.ANONYMOUS;
		f.events.clear();
		OutgoingCall call = created();
		assertTrue(call instanceof AnonymousCall);
		call.establishCall(false);
		f.await("establishCallSucceeded");
		GatewayServer.Request request = f.lastRequest("/callControl");
		// Anonymous calls use the anonymous callControl path containing USER. from takes the third
		// createOutgoingCall argument as its name, with a fixed anonymous sip address.
		assertEquals("/rest/version/1/anonymous/" + SdkFixture.USER + "/callControl", request.path);
		assertEquals("Alice Name<sip:anonymous@invalid.net>", request.body.getJSONObject("callMeRequest").getString("from"));
	}
}
