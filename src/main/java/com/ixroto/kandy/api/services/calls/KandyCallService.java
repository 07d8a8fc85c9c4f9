/*
 * Bridges the mobile SDK's call callbacks to Kandy listeners. Each SDK call object is wrapped
 * once, in a KandyIncomingCall for incoming calls or a KandyCall otherwise, and kept in a map
 * keyed by object identity, so every callback about one call reaches the same wrapper. State
 * callbacks are mapped to a Kandy state through the wrapper and announced only when that state
 * changes. The results of accept, reject, ignore, mute, hold, hangup, transfer and video requests
 * go to the wrapper under their operation name. An ended call leaves the map once nothing is
 * pending, and callbacks with no Kandy counterpart are only logged.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.internal.services.calls.KandyCall;
import com.ixroto.kandy.internal.services.calls.KandyIncomingCall;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Kandy call service: the mobile SDK's CallApplicationListener, telling its registered
 * listeners of incoming calls and of each change of a call's Kandy state, and each call's requests
 * of their results.
 */
public class KandyCallService implements CallApplicationListener {

    private static final String TAG = "KandyCallService";
    /**
     * Insertion-ordered, so listeners are told in the order they registered; registering the same
     * listener twice keeps one entry.
     */
    private final Set<KandyCallServiceNotificationListener> mListeners = new LinkedHashSet<KandyCallServiceNotificationListener>();
    /**
     * Keyed by identity rather than equals, so SDK call objects that compare equal still get
     * separate wrappers. An entry lives from the first callback about a call until forgetEnded
     * removes it.
     */
    private final Map<CallInterface, KandyCall> mCalls = new IdentityHashMap<CallInterface, KandyCall>();

    public void registerNotificationListener(KandyCallServiceNotificationListener listener) {
        mListeners.add(listener);
    }

    public void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the existing wrapper or makes and stores one on first sight. Whichever callback
     * first mentions a call therefore decides its wrapper type: KandyIncomingCall when the SDK
     * object is an IncomingCallInterface.
     */
    private KandyCall getCall(CallInterface call) {
        KandyCall kandyCall = mCalls.get(call);
        if (kandyCall == null) {
            kandyCall = call instanceof IncomingCallInterface
                    ? new KandyIncomingCall((IncomingCallInterface) call) : new KandyCall(call);
            mCalls.put(call, kandyCall);
        }
        return kandyCall;
    }

    /**
     * Unlike getCall this only looks the call up, so a result for a call already forgotten is
     * logged if it failed and then dropped. After the wrapper takes the result, the call may leave
     * the map if it has ended and nothing else is pending.
     */
    private void answer(CallInterface call, String operation, MobileError error) {
        if (error != null) {
            KandyLog.w(TAG, operation + " failed: " + error.getErrorCode() + " " + error.getErrorMessage());
        }
        KandyCall kandyCall = mCalls.get(call);
        if (kandyCall != null) {
            kandyCall.answer(operation, error);
            forgetEnded(call, kandyCall);
        }
    }

    /**
     * An ended call is kept until the results of its requests are given; a late result of a
     * forgotten call is dropped.
     */
    private void forgetEnded(CallInterface call, KandyCall kandyCall) {
        if (kandyCall.getCallState() == KandyCallState.TERMINATED && !kandyCall.hasPendingRequests()) {
            mCalls.remove(call);
        }
    }

    @Override
    public void incomingCall(IncomingCallInterface call) {
        KandyLog.d(TAG, "incomingCall: " + call.getCallId() + " from " + call.getCallerAddress());
        KandyIncomingCall kandyCall = (KandyIncomingCall) getCall(call);
        // Iterates over a copy so a listener may register or unregister from inside the callback
        // without a ConcurrentModificationException.
        for (KandyCallServiceNotificationListener listener : new ArrayList<KandyCallServiceNotificationListener>(mListeners)) {
            listener.onIncomingCall(kandyCall);
        }
        // Ringing feedback is sent only after the listeners have seen the call; its success
        // callback is what may announce RINGING.
        call.sendRingingFeedback();
    }

    @Override
    public void callStatusChanged(CallInterface call, CallState status) {
        KandyCall kandyCall = getCall(call);
        KandyCallState before = kandyCall.getCallState();
        // onStateChanged applies the SDK state to the wrapper and returns the resulting Kandy
        // state. Comparing it with the state read before means a repeated or equivalent SDK state
        // notifies no one.
        KandyCallState state = kandyCall.onStateChanged(status);
        if (state != before) {
            notifyState(state, kandyCall);
        }
        // Checked after notifying, so listeners see TERMINATED while the call is still mapped; a
        // terminated call with requests pending stays until answer delivers their results.
        forgetEnded(call, kandyCall);
    }

    private void notifyState(KandyCallState state, KandyCall kandyCall) {
        for (KandyCallServiceNotificationListener listener : new ArrayList<KandyCallServiceNotificationListener>(mListeners)) {
            listener.onCallStateChanged(state, kandyCall);
        }
    }

    @Override
    public void errorReceived(MobileError error) {
        // Errors not tied to a request are only logged; no listener hears of them.
        KandyLog.e(TAG, "errorReceived: " + error.getErrorCode() + " " + error.getErrorMessage());
    }

    @Override
    public void errorReceived(CallInterface call, MobileError error) {
        KandyLog.e(TAG, "errorReceived: " + call.getCallId() + " " + error.getErrorCode() + " " + error.getErrorMessage());
    }

    @Override
    public void notifyCallProgressChange(CallInterface call) {
        KandyLog.d(TAG, "notifyCallProgressChange: " + call.getCallId());
    }

    @Override
    public void establishCallSucceeded(OutgoingCallInterface call) {
        // Outgoing establishment results are only logged; they answer no Kandy request.
        KandyLog.d(TAG, "establishCallSucceeded: " + call.getCallId());
    }

    @Override
    public void establishCallFailed(OutgoingCallInterface call, MobileError error) {
        KandyLog.w(TAG, "establishCallFailed: " + error.getErrorMessage());
    }

    @Override
    public void acceptCallSucceed(IncomingCallInterface call) {
        // Each success and failure pair below gives answer the same operation name, with null on
        // success and the SDK error on failure.
        answer(call, KandyCall.ACCEPT, null);
    }

    @Override
    public void acceptCallFailed(IncomingCallInterface call, MobileError error) {
        answer(call, KandyCall.ACCEPT, error);
    }

    @Override
    public void rejectCallSuccedded(IncomingCallInterface call) {
        answer(call, KandyCall.REJECT, null);
    }

    @Override
    public void rejectCallFailed(IncomingCallInterface call, MobileError error) {
        answer(call, KandyCall.REJECT, error);
    }

    @Override
    public void ignoreSucceed(IncomingCallInterface call) {
        answer(call, KandyCall.IGNORE, null);
    }

    @Override
    public void ignoreFailed(IncomingCallInterface call, MobileError error) {
        answer(call, KandyCall.IGNORE, error);
    }

    @Override
    public void ringingFeedbackSucceeded(IncomingCallInterface call) {
        // Looks up without creating, so a call already forgotten gets no RINGING. Listeners are
        // told only when onRinging returns true.
        KandyCall kandyCall = mCalls.get(call);
        if (kandyCall != null && kandyCall.onRinging()) {
            notifyState(KandyCallState.RINGING, kandyCall);
        }
    }

    @Override
    public void ringingFeedbackFailed(IncomingCallInterface call, MobileError error) {
        // A failed ringing feedback is only logged; the call's state stays as it was and no
        // listener is told.
        KandyLog.w(TAG, "ringingFeedbackFailed: " + error.getErrorMessage());
    }

    @Override
    public void muteCallSucceed(CallInterface call) {
        answer(call, KandyCall.MUTE, null);
    }

    @Override
    public void muteCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.MUTE, error);
    }

    @Override
    public void unMuteCallSucceed(CallInterface call) {
        answer(call, KandyCall.UNMUTE, null);
    }

    @Override
    public void unMuteCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.UNMUTE, error);
    }

    @Override
    public void holdCallSucceed(CallInterface call) {
        answer(call, KandyCall.HOLD, null);
    }

    @Override
    public void holdCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.HOLD, error);
    }

    @Override
    public void unHoldCallSucceed(CallInterface call) {
        answer(call, KandyCall.UNHOLD, null);
    }

    @Override
    public void unHoldCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.UNHOLD, error);
    }

    @Override
    public void endCallSucceeded(CallInterface call) {
        answer(call, KandyCall.HANGUP, null);
    }

    @Override
    public void endCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.HANGUP, error);
    }

    @Override
    public void transferCallSucceed(CallInterface call) {
        answer(call, KandyCall.TRANSFER, null);
    }

    @Override
    public void transferCallFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.TRANSFER, error);
    }

    @Override
    public void joinSucceeded(CallInterface call) {
        // Join results, additional info and media attribute changes are only logged.
        KandyLog.d(TAG, "joinSucceeded: " + call.getCallId());
    }

    @Override
    public void joinFailed(CallInterface call, MobileError error) {
        KandyLog.w(TAG, "joinFailed: " + error.getErrorMessage());
    }

    @Override
    public void callAdditionalInfoChanged(CallInterface call, Map<String, String> extension) {
        KandyLog.d(TAG, "callAdditionalInfoChanged: " + extension);
    }

    @Override
    public void videoStartSucceed(CallInterface call) {
        answer(call, KandyCall.VIDEO_START, null);
    }

    @Override
    public void videoStartFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.VIDEO_START, error);
    }

    @Override
    public void videoStopSucceed(CallInterface call) {
        answer(call, KandyCall.VIDEO_STOP, null);
    }

    @Override
    public void videoStopFailed(CallInterface call, MobileError error) {
        answer(call, KandyCall.VIDEO_STOP, error);
    }

    @Override
    public void mediaAttributesChanged(CallInterface call, MediaAttributes mediaAttr) {
        KandyLog.d(TAG, "mediaAttributesChanged: " + call.getCallId());
    }
}
