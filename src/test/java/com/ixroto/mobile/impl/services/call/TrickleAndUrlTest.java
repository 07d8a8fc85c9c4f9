/*
 * Covers trickle ICE and the URLs used when a token is set. The first test accepts a video call
 * with trickle ICE and checks the candidates reach the gateway apart from the answer. It then
 * breaks the REST port so a candidate fails and stays pending until a pushed
 * internetConnectionEvent resends it. Last, it checks that candidates gathered before an outgoing
 * call has its session id are sent once the id arrives. The second test sets a token and checks
 * the paths, method and parameters of the call, end and reject requests.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.ICEOptions;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import stubs.gateway.GatewayServer;

public class TrickleAndUrlTest extends CallFixture {
	@Test
	public void trickledCandidatesReachTheGatewayAndFailedOnesAreResent() throws Exception {
		Configuration.getInstance().setIceOption(ICEOptions.ICE_TRICKLE);
		final IncomingCall second = incoming(true, true);
		// The real port is kept so it can be restored after the induced failure.
		int port = f.gateway.getRestPort();
		second.acceptCall(true);
		f.await("acceptCallSucceed");
		final GatewayServer.Session session = f.gateway.getCall(second.getCallId());
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return session.candidates.size() == 2;
			}
		});
		// With trickle ICE the answer carries no a=candidate lines; candidates travel in separate
		// requests.
		assertTrue(session.answer.contains("m=video") && !session.answer.contains("a=candidate"));
		// a batch lists the candidates last found first
		assertEquals("video", session.candidates.get(0).getString("sdpMid"));

		// Port 1 makes the candidate request fail. Even after the real port is restored, the
		// candidate stays in pendingCandidates and the gateway still has two.
		Configuration.getInstance().setRestServerPort(1);
		second.onIceCandidate(new JSONObject().put("sdpMid", "audio").put("candidate", "c3"));
		SdkFixture.idle(600);
		Configuration.getInstance().setRestServerPort(port);
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return second.iceCandidateSender.pendingCandidates.size() == 1;
			}
		});
		assertEquals(2, session.candidates.size());
		// The pushed internetConnectionEvent makes the SDK resend what is pending: c3 arrives as
		// the third candidate, and the pending list empties.
		f.gateway.push(SdkFixture.USER, "registration", new JSONObject().put("eventType", "internetConnectionEvent"));
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return session.candidates.size() == 3;
			}
		});
		assertEquals("c3", session.candidates.get(2).getString("candidate"));
		assertTrue(second.iceCandidateSender.pendingCandidates.isEmpty());

		// an outgoing call whose session id comes after the batch delay: the id sends what waits
		f.events.clear();
		OutgoingCall call = created();
		synchronized (f.gateway) { // holds the gateway's route lookup, so callStart is answered late
			call.establishCall(false);
			// 150 ms of idling passes the batch delay while callStart is still unanswered, so the
			// call has no id yet.
			SdkFixture.idle(150);
			assertNull(call.getCallId());
		}
		// Leaving the synchronized block lets the gateway answer. The id then sends the waiting
		// candidate, so the session gets one.
		f.await("establishCallSucceeded");
		final GatewayServer.Session outgoing = f.gateway.getCall(call.getCallId());
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return outgoing.candidates.size() == 1;
			}
		});
	}

	@Test
	public void kandyTokenSelectsKandyUrls() throws Exception {
		String token = f.gateway.issueToken(SdkFixture.USER);
		// The port goes into the host string and port 0 is set, and the requests still reach the
		// gateway.
		Configuration.getInstance().setRestServerIp("127.0.0.1:" + f.gateway.getRestPort());
		Configuration.getInstance().setRestServerPort(0);
		Configuration.getInstance().setKandyToken(token);
		OutgoingCall call = inCall(false, null);
		GatewayServer.Request start = f.lastRequest("/calls");
		assertEquals("/1.2/users/gateway/calls", start.path);
		// The token is sent as the key query parameter.
		assertEquals(token, start.query.get("key"));
		call.endCall("a b");
		f.await("endCallSucceeded");
		GatewayServer.Request end = f.lastRequest("/calls/call");
		// Ending uses DELETE, with the session id and the reason text as query parameters.
		assertEquals("DELETE", end.method);
		assertEquals(call.getCallId(), end.query.get("session_id"));
		assertEquals("a b", end.query.get("reasonText"));

		IncomingCall incoming = incoming(false, true);
		incoming.rejectCall();
		f.await("rejectCallSuccedded");
		GatewayServer.Request reject = f.lastRequest("/calldisposition");
		assertEquals("/1.2/users/gateway/calldisposition", reject.path);
		// Rejecting goes to calldisposition, with the session id in the JSON body.
		assertEquals(incoming.getCallId(), reject.body.getJSONObject("callDispositionRequest").getString("sessionData"));
	}
}
