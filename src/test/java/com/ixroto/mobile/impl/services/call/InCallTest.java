/*
 * Exercises an outgoing call already in call (from CallFixture.inCall): hold and unhold, video
 * stop and start, mute, DTMF, camera choice, RTP statistics, ending, far-end updates, far-end
 * ending, transfer, audit and join. Each step calls the method, waits for the matching recorded
 * callback, then checks the call's state and what the gateway's session recorded. Several tests
 * set the gateway session's state directly, so that the next request or audit finds the call gone.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import stubs.gateway.GatewayServer;

public class InCallTest extends CallFixture {
	@Test
	public void holdVideoMuteDtmfCameraStatisticsAndEnd() throws Exception {
		OutgoingCall call = inCall(true, null);
		call.holdCall();
		f.await("holdCallSucceed");
		assertEquals(CallState.Type.ON_HOLD, call.getCallState().getType());
		// The hold also shows in SDP: the answer the gateway holds for the session now carries
		// a=recvonly.
		assertTrue(f.gateway.getCall(call.getCallId()).answer.contains("a=recvonly"));
		call.unHoldCall();
		f.await("unHoldCallSucceed");
		assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());

		call.videoStop();
		f.await("videoStopSucceed");
		assertFalse(call.isVideoEnabled());
		// After videoStop, WebRTCCallManager reports no camera; after videoStart it has one again.
		assertEquals(null, WebRTCCallManager.getInstance().getCamera());
		call.videoStart();
		f.await("videoStartSucceed");
		assertTrue(call.isVideoEnabled());
		assertNotNull(WebRTCCallManager.getInstance().getCamera());

		call.mute();
		f.await("muteCallSucceed");
		assertTrue(call.isMute());
		call.unMute();
		f.await("unMuteCallSucceed");
		assertFalse(call.isMute());
		// '5' is accepted and returns true, 'x' returns false. The statistics below report only
		// "5" as sent.
		assertTrue(call.sendDTMF('5'));
		assertFalse(call.sendDTMF('x'));

		// Slot 0 takes the setCaptureDevice outcome and slot 1 the statistics. Only slot 1 is
		// waited for, so the assert on slot 0 expects that outcome to be in by then.
		final Object[] result = new Object[2];
		call.setCaptureDevice(0, null, new ProcessListener() {
			@Override
			public void onSuccess() {
				result[0] = "ok";
			}

			@Override
			public void onFail(MobileError error) {
				result[0] = error;
			}
		});
		call.getRTPStatistics(new RTPStatisticsHandler() {
			@Override
			public void onRTPStatisticsReceived(JSONObject statistics) {
				result[1] = statistics;
			}
		});
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[1] != null;
			}
		});
		assertEquals("ok", result[0]);
		assertEquals(0, call.getActiveCamera());
		assertEquals("5", ((JSONObject) result[1]).getString("dtmfSent"));

		call.endCall("done now");
		f.await("endCallSucceeded");
		// Ending locally gives ENDED_BY_LOCAL, and the reason text passed to endCall reaches the
		// gateway session unchanged.
		assertEquals(CallState.ENDED_BY_LOCAL, call.getCallState().getStatusCode());
		GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		assertEquals("ENDED", session.state);
		assertEquals("done now", session.endReason);
	}

	@Test
	public void failedHoldIsRolledBack() throws Exception {
		OutgoingCall call = inCall(false, null);
		// The SDP before the hold, kept to show that the failed hold leaves it as it was.
		String sdp = call.getWebRTCCall().getLocalSDP();
		// Marking the session ENDED at the gateway makes the hold request fail. The test expects
		// error code 404 at index 2, the call back IN_CALL and the local SDP unchanged.
		f.gateway.getCall(call.getCallId()).state = "ENDED";
		call.holdCall();
		assertEquals(404, ((MobileError) f.await("holdCallFailed")[2]).getErrorCode());
		assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
		assertEquals(sdp, call.getWebRTCCall().getLocalSDP());
	}

	@Test
	public void updateInAWrongStateFailsWith4005() throws Exception {
		OutgoingCall call = inCall(false, null);
		// The call is not held, so unhold fails with error code 4005.
		call.unHoldCall();
		assertEquals(4005, ((MobileError) f.await("unHoldCallFailed")[2]).getErrorCode());
	}

	@Test
	public void remoteUpdateIsAnsweredOrRefusedWhileOwnIsPending() throws Exception {
		final OutgoingCall call = inCall(false, null);
		final GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		// The far end holds the call: the state becomes REMOTELY_HELD, and the gateway records
		// status 200 for the SDK's reply to that update.
		f.gateway.agent("update", new JSONObject().put("sessionData", call.getCallId()).put("hold", true).put("video", false));
		awaitState(call, CallState.Type.REMOTELY_HELD);
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "200".equals(session.lastUpdateStatus);
			}
		});

		// the own hold is queued before the far end's offer arrives and stays pending until the gateway answers it
		call.holdCall();
		// This far-end update arrives while the own hold is pending, and the gateway records
		// status 491 as the reply.
		f.gateway.agent("update", new JSONObject().put("sessionData", call.getCallId()).put("hold", false));
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "491".equals(session.lastUpdateStatus);
			}
		});
	}

	@Test
	public void farEndEndingAndTransferDisposeTheCall() throws Exception {
		OutgoingCall call = inCall(false, null);
		// The far end ends the call with statusCode "486" and reason Busy. Both reach the
		// CallState, the code as the int 486.
		f.gateway.agent("end", new JSONObject().put("sessionData", call.getCallId()).put("reasonText", "Busy").put("statusCode", "486"));
		awaitState(call, CallState.Type.ENDED);
		assertEquals("Busy", call.getCallState().getReason());
		assertEquals(486, call.getCallState().getStatusCode());

		call = inCall(false, null);
		// The transfer request carries the target address with a sip: prefix in
		// callControlRequest, and the local call then ends.
		call.transferCall("bob@test.com");
		f.await("transferCallSucceed");
		assertEquals("sip:bob@test.com", f.lastRequest("/callSessions/").body.getJSONObject("callControlRequest").getString("address"));
		awaitState(call, CallState.Type.ENDED);
	}

	@Test
	public void auditRunsEveryAuditFrequence() throws Exception {
		// With audit on and frequency 1, the test waits for at least two audits at the session. It
		// then marks the session ENDED, so a later audit ends the call with
		// REASON_ENDED_BY_ERROR_AUDIT.
		Configuration.getInstance().setAuditFrequence(1);
		Configuration.getInstance().setAuditEnabled(true);
		OutgoingCall call = inCall(false, null);
		final GatewayServer.Session session = f.gateway.getCall(call.getCallId());
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return session.audits >= 2;
			}
		});
		session.state = "ENDED";
		awaitState(call, CallState.Type.ENDED);
		assertEquals(CallState.REASON_ENDED_BY_ERROR_AUDIT, call.getCallState().getReason());
		// Restores the audit settings that SdkFixture.stop() does not reset.
		Configuration.getInstance().setAuditEnabled(false);
		Configuration.getInstance().setAuditFrequence(30);
	}

	@Test
	public void joinMakesOneCallOfTwo() throws Exception {
		// Two calls are in call at once. Joining them yields a JoinCall whose start request names
		// both session ids, and both original calls end.
		OutgoingCall first = inCall(false, null);
		OutgoingCall second = inCall(false, null);
		f.events.clear();
		first.join(second, null, null);
		// The joined call is the first argument of joinSucceeded.
		Call joined = (Call) f.await("joinSucceeded")[1];
		assertTrue(joined instanceof JoinCall);
		awaitState(joined, CallState.Type.IN_CALL);
		awaitState(first, CallState.Type.ENDED);
		awaitState(second, CallState.Type.ENDED);
		JSONObject request = f.gateway.getCall(joined.getCallId()).startRequest;
		assertEquals(first.getCallId(), request.getString("firstSessionData"));
		assertEquals(second.getCallId(), request.getString("secondSessionData"));
	}
}
