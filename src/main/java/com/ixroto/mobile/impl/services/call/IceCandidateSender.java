/*
 * Collects ICE candidates for one call and sends them to the server in batches. addCandidate
 * pushes each candidate onto a stack and reschedules a task on a Handler 100 ms later. When the
 * task runs, it drains the stack and sends all drained candidates in one update request through
 * the request adapter. A receiver subscribed on the "registration" domain reschedules the task on
 * internet connection events, and stop unsubscribes it. The no-argument Handler binds to the
 * constructing thread's Looper, so the sender must be built on a thread that has one.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

final class IceCandidateSender {

    private String callId;
    private ConnectionEventReceiver connectionReceiver;
    /**
     * Draining pops the stack from the top, so a batch lists candidates newest first: pushes of A,
     * B and C are sent as [C, B, A].
     */
    Stack<JSONObject> pendingCandidates = new Stack<JSONObject>();

    private Handler handler = new Handler();
    private Runnable sendUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Without a call id, candidates stay on the stack; a later addCandidate or connection
            // event must schedule another run, because setCallId does not schedule one itself.
            if (callId == null)
                return;

            ArrayList<JSONObject> candidatesToSend = new ArrayList<JSONObject>();
            while (!pendingCandidates.empty()) {
                candidatesToSend.add(pendingCandidates.pop());
            }

            // A run with nothing pending, such as one started by a connection event, sends no
            // request.
            if (!candidatesToSend.isEmpty()) {
                LogManager.log(Constants.LogLevel.INFO, "ICESender", "Sending update ice candidate request to server");
                // The response event name depends on the login type: anonymous logins use
                // "callMeResponse" and all others use "callControlResponse".
                String eventType = Config.loginType == Constants.LoginType.ANONYMOUS ? "callMeResponse" : "callControlResponse";
                UpdateIceCandidateResponseHandler responseHandler = new UpdateIceCandidateResponseHandler(IceCandidateSender.this, eventType, "UpdateIceCandidateResponse", candidatesToSend);
                RequestAdapterFactory.createRequestAdapter().sendICECandidateUpdateRequest(callId, candidatesToSend, responseHandler);
            }
        }
    };

    protected IceCandidateSender(String callId) {
        this.callId = callId;

        // In a freshly built instance this field is still null, so each sender subscribes exactly
        // one receiver here.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionEventReceiver("registration");
            connectionReceiver.subscribe();
        }
    }

    // Batches candidates: each new request restarts the short delay before sending
    protected final void scheduleUpdate() {
        handler.removeCallbacks(sendUpdateTask);
        handler.postDelayed(sendUpdateTask, 100);
    }

    protected final void setCallId(String callId) {
        this.callId = callId;
    }

    protected final void addCandidate(JSONObject iceCandidateObject) {
        pendingCandidates.push(iceCandidateObject);
        scheduleUpdate();
    }

    protected final void stop() {

        if (connectionReceiver != null) {
            connectionReceiver.unsubscribe();
        }

        // stop does not remove a send task that is already posted, so candidates queued before
        // stop can still go out on that run.
        connectionReceiver = null;
    }

    private final class ConnectionEventReceiver extends MessageReceiver {

        public ConnectionEventReceiver(String domain) {
            super(domain);
        }

        @Override
        public final void handleNotification(NotificationData messages) {
            String type = messages.getDataString("eventType");
            LogManager.log(Constants.LogLevel.INFO, "ICESender", "Notification Event Type is " + type);

            // A connection event re-runs the batch so that candidates still on the stack get sent.
            if ("internetConnectionEvent".equals(type)) {
                scheduleUpdate();
            }
        }
    }
}
