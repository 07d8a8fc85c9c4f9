/*
 * Exercises IncomingCall from CallFixture.incoming, with and without an SDP offer from the far
 * end: accepting with and without video, rejecting, ignoring, ringing feedback, and accepting
 * after a reject. Each test checks the call's CallState and the session state the gateway
 * recorded. Requests made in a wrong state are expected to fail with MobileError code 4005, found
 * at index 2 of the recorded failure callback.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;

import org.junit.Test;

import stubs.gateway.GatewayServer;

public class IncomingCallTest extends CallFixture {
	@Test
	public void acceptWithVideoAnswersTheOffer() throws Exception {
		// The far end calls with video and an offer. Caller name and addresses come from the agent
		// request built in SdkFixture.agentCall.
		IncomingCall call = incoming(true, true);
		assertEquals("Agent", call.getCallerName());
		assertEquals("agent@test.com", call.getCallerAddress());
		assertEquals(SdkFixture.USER, call.getCalleeAddress());
		call.acceptCall(true);
		// The succeeded callback hands back the very same call object, so it is checked by
		// identity.
		assertTrue(f.await("acceptCallSucceed")[1] == call);
		assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
		GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		assertEquals("IN_CALL", session.state);
		// Accepting with video puts a video media line into the answer the gateway stores.
		assertTrue(session.answer.contains("m=video 9 "));
		assertTrue(call.canSendVideo() && call.canReceiveVideo());
	}

	@Test
	public void acceptWithoutOfferSendsOwnOfferAndTakesTheAnswer() throws Exception {
		// Without a far-end offer, accepting makes the SDK send its own offer. acceptCall(false)
		// offers audio only, even though the far end called with video.
		IncomingCall call = incoming(true, false);
		call.acceptCall(false);
		f.await("acceptCallSucceed");
		assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
		GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		assertTrue(session.offer.contains("m=audio") && !session.offer.contains("m=video"));
	}

	@Test
	public void rejectEndsTheCallAtTheGateway() throws Exception {
		IncomingCall call = incoming(false, true);
		// Rejecting gives REJECTED_BY_LOCAL and ENDED locally, the gateway session becomes
		// REJECTED, and CallService is left with no active calls.
		call.rejectCall();
		f.await("rejectCallSuccedded");
		assertEquals(CallState.REJECTED_BY_LOCAL, call.getCallState().getStatusCode());
		assertEquals(CallState.Type.ENDED, call.getCallState().getType());
		assertEquals("REJECTED", f.gateway.getCall(call.getCallId()).state);
		assertTrue(CallService.getInstance().getActiveCalls().isEmpty());
	}

	@Test
	public void ignoreOnlyBeforeTheCallIsAnswered() throws Exception {
		IncomingCall call = incoming(false, true);
		// Ignore succeeds while the call is unanswered. The variable is then reused for a second
		// incoming call, which is accepted first; on that call ignore fails with 4005 and the call
		// stays IN_CALL.
		call.ignoreCall();
		f.await("ignoreSucceed");
		assertEquals(CallState.IGNORED_BY_LOCAL, call.getCallState().getStatusCode());

		call = incoming(false, true);
		call.acceptCall(false);
		f.await("acceptCallSucceed");
		call.ignoreCall();
		assertEquals(4005, ((MobileError) f.await("ignoreFailed")[2]).getErrorCode());
		assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
	}

	@Test
	public void ringingFeedbackNeedsTheRegisterFeature() throws Exception {
		IncomingCall call = incoming(false, true);
		// ringingFeedback is among the features set by SdkFixture.start(), so the gateway session
		// moves to RINGING. Once the feature list drops it, the same request fails with 4005;
		// start() sets the list again for the next test.
		call.sendRingingFeedback();
		f.await("ringingFeedbackSucceeded");
		assertEquals("RINGING", f.gateway.getCall(call.getCallId()).state);

		Configuration.getInstance().setSupportedCallFeatures(new String[] { "replaces" });
		call.sendRingingFeedback();
		assertEquals(4005, ((MobileError) f.await("ringingFeedbackFailed")[2]).getErrorCode());
	}

	@Test
	public void acceptFailsOnceRejected() throws Exception {
		IncomingCall call = incoming(false, true);
		// Reject and accept are started back to back, and the accept is expected to fail with
		// 4005.
		call.rejectCall();
		call.acceptCall(false);
		f.await("rejectCallSuccedded");
		MobileError error = (MobileError) f.await("acceptCallFailed")[2];
		assertEquals(4005, error.getErrorCode());
	}
}
