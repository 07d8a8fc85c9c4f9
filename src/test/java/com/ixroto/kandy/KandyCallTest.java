/*
 * Drives incoming calls end to end against a Gateway that logs the user in and whose server side
 * plays the calling agent. The listener logs every notification into mEvents and keeps the latest
 * incoming call in mIncoming. Each test starts a call through agentCalls, acts on that
 * IKandyIncomingCall, and waits for state names to appear in the log. It then checks both the
 * client call and the server's record of the session. setUp logs in before registering the
 * listener, and tearDown undoes this in reverse order.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.mobile.impl.services.call.CallState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyCallTest {

    /**
     * Created fresh for each test; its server field gives the server-side state of each session by
     * id.
     */
    private Gateway mGateway;
    /**
     * Ordered log holding "incoming" for a new call and otherwise the KandyCallState name. The
     * first test compares the whole list, so any extra notification fails it.
     */
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Volatile so a call stored by the listener callback is visible to the test thread once a wait
     * returns.
     */
    private volatile IKandyIncomingCall mIncoming;
    private final KandyCallServiceNotificationListener mListener = new KandyCallServiceNotificationListener() {
        @Override
        public void onIncomingCall(IKandyIncomingCall call) {
            // Overwritten by each new call, so after agentCalls it refers to the call just
            // started.
            mIncoming = call;
            mEvents.add("incoming");
        }

        @Override
        public void onCallStateChanged(KandyCallState state, IKandyCall call) {
            // Only the state name is logged, not which call it belongs to, so waits cannot tell
            // calls apart; agentCalls clears the log for that reason.
            mEvents.add(state.name());
        }
    };

    @Before
    public void setUp() throws Exception {
        mGateway = new Gateway("user@calls.test", "secret");
        mGateway.login("user@calls.test", "secret");
        Kandy.getServices().getCallService().registerNotificationListener(mListener);
    }

    @After
    public void tearDown() throws Exception {
        Kandy.getServices().getCallService().unregisterNotificationListener(mListener);
        mGateway.stop();
    }

    /**
     * Defaults to a video call.
     */
    private String agentCalls() throws Exception {
        return agentCalls(true);
    }

    private String agentCalls(boolean video) throws Exception {
        // Reset before the agent dials, so a RINGING or TERMINATED left by an earlier call in the
        // same test cannot satisfy the next wait.
        mIncoming = null;
        mEvents.clear();
        // The server answers with the new session's id in sessionData, which is compared with
        // getCallId and used to look up the server-side call.
        String session = mGateway.server.agent("call", new JSONObject().put("from", "agent@calls.test")
                .put("to", "user@calls.test").put("video", video)).body.getString("sessionData");
        // Returns only after RINGING is logged; the listener logs "incoming" before RINGING, so
        // mIncoming is already set for the caller.
        Gateway.waitFor("ringing", () -> mEvents.contains("RINGING"));
        return session;
    }

    /**
     * A state logged earlier in the same call also satisfies the wait, since nothing clears the
     * log here.
     */
    private void awaitState(KandyCallState state) throws Exception {
        Gateway.waitFor(state.name(), () -> mEvents.contains(state.name()));
    }

    @Test
    public void incomingCallAcceptedWithVideoThenVideoCameraAndHangUp() throws Exception {
        String session = agentCalls();
        IKandyIncomingCall call = mIncoming;
        assertTrue(call.isIncomingCall());
        assertEquals(session, call.getCallId());
        assertTrue(call.hasSameRemoteRecord("agent@calls.test"));
        assertEquals("agent@calls.test", call.getCallee().getUri());
        // Before the user answers, the server still holds the session as RINGING.
        assertEquals("RINGING", mGateway.server.getCall(session).state);
        assertTrue(call.isCallStartedWithVideo());

        // request blocks until the callback passed as r reports and yields "ok" on success;
        // accept(true) answers with video.
        assertEquals("ok", Gateway.request(r -> call.accept(true, r)));
        awaitState(KandyCallState.TALKING);
        assertTrue(call.isCallStartedWithVideo());
        assertTrue(call.isSendingVideo());

        // Sharing changes take effect by the time the request returns and raise no state
        // notification, as the final log shows.
        assertEquals("ok", Gateway.request(r -> call.stopVideoSharing(r)));
        assertFalse(call.isSendingVideo());
        assertEquals("ok", Gateway.request(r -> call.startVideoSharing(r)));
        assertTrue(call.isSendingVideo());

        assertEquals("ok", Gateway.request(r -> call.switchCamera(KandyCameraInfo.FACING_BACK, null, r)));
        assertEquals(KandyCameraInfo.FACING_BACK, call.getCameraForVideo());

        // A local hangup ends with ENDED_BY_LOCAL on the client and ENDED on the server.
        assertEquals("ok", Gateway.request(r -> call.hangup(r)));
        awaitState(KandyCallState.TERMINATED);
        assertEquals(CallState.ENDED_BY_LOCAL, call.getTerminationReason().getStatusCode());
        assertEquals("ENDED", mGateway.server.getCall(session).state);
        // Video and camera changes added nothing between TALKING and TERMINATED.
        assertEquals("[incoming, RINGING, TALKING, TERMINATED]", mEvents.toString());
    }

    @Test
    public void incomingCallRejectedIgnoredOrEndedByTheAgent() throws Exception {
        // Audio-only call, so it reports no video at start.
        String session = agentCalls(false);
        assertFalse(mIncoming.isCallStartedWithVideo());
        // A local reject gives REJECTED_BY_LOCAL and the server marks the session REJECTED.
        assertEquals("ok", Gateway.request(r -> mIncoming.reject(r)));
        awaitState(KandyCallState.TERMINATED);
        assertEquals(CallState.REJECTED_BY_LOCAL, mIncoming.getTerminationReason().getStatusCode());
        assertEquals("REJECTED", mGateway.server.getCall(session).state);

        agentCalls();
        // Ignoring gives IGNORED_BY_LOCAL; the server side is not checked for this case.
        assertEquals("ok", Gateway.request(r -> mIncoming.ignore(r)));
        awaitState(KandyCallState.TERMINATED);
        assertEquals(CallState.IGNORED_BY_LOCAL, mIncoming.getTerminationReason().getStatusCode());

        session = agentCalls();
        // The agent ends a still-ringing call with status 603 and a reason text, which surface as
        // the termination reason; an unanswered call counts as missed.
        mGateway.server.agent("end", new JSONObject().put("sessionData", session).put("statusCode", "603").put("reasonText", "Declined"));
        awaitState(KandyCallState.TERMINATED);
        assertEquals(603, mIncoming.getTerminationReason().getStatusCode());
        assertEquals("Declined", mIncoming.getTerminationReason().getReason());
        assertTrue(mIncoming.isMissedCall());

        session = agentCalls();
        assertEquals("ok", Gateway.request(r -> mIncoming.accept(false, r)));
        awaitState(KandyCallState.TALKING);
        assertFalse(mIncoming.isCallStartedWithVideo());
        // Ended by the agent with no status code after being answered: the reason code is 200 and
        // the call is not missed.
        mGateway.server.agent("end", new JSONObject().put("sessionData", session));
        awaitState(KandyCallState.TERMINATED);
        assertFalse(mIncoming.isMissedCall());
        assertEquals(200, mIncoming.getTerminationReason().getStatusCode());
    }
}
