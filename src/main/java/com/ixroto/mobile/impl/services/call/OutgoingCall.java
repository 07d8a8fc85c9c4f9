/*
 * A call placed by the local user from an originator address to a terminator address.
 * establishCall and establishAudioCall run a task on the dispatcher. That task rejects any state
 * other than INITIAL through establishCallFailed, and otherwise calls createOutgoingCall, which
 * records a metric and queues a CallStartOperation whose start type comes from the media flags.
 * establishCallFailed dispatches the failure callback and then disposes the call with an
 * ENDED_BY_ERROR state.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;

import java.util.Map;

public class OutgoingCall extends Call implements OutgoingCallInterface {

    private static final String TAG = "OutgoingCall";

    private String originatorAddress;
    private String terminatorAddress;

    protected OutgoingCall(String callId, String originator, String terminator, CallApplicationListener anActionInterface) {
        // The call id is handed to the Call constructor rather than stored here.
        super(callId);
        originatorAddress = originator;
        terminatorAddress = terminator;
        callApplicationInterface = anActionInterface;
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
    }

    private void establishCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
            }
        }, this);

        // The ENDED state uses the error's message as its reason and ENDED_BY_ERROR (9906) as its
        // code, so a rejected establish also ends this call.
        dispose(new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR));
    }

    /**
     * This function creates an outgoing call.
     */
    protected void createOutgoingCall(boolean video, boolean onlyAudio, Map<String, String> callHeaders) {

        LogManager.log(Constants.LogLevel.INFO, TAG, "Establishing call between {" + originatorAddress + ":" + terminatorAddress + "}");

        additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
        // onlyAudio takes precedence over video: (video=true, onlyAudio=true) gives
        // CST_AUDIO_ONLY, (true, false) gives CST_VIDEO and (false, false) gives CST_AUDIO.
        // establishAudioCall passes (false, true), so it always starts as CST_AUDIO_ONLY.
        CallStartOperation call = new CallStartOperation(this, onlyAudio == true ? CallStartOperation.CallStartTypes.CST_AUDIO_ONLY
                : video ? CallStartOperation.CallStartTypes.CST_VIDEO : CallStartOperation.CallStartTypes.CST_AUDIO, callHeaders);
        operationExecutor.addOperationToQueue(call);
    }

    /**
     * Establishes an audio-only call
     */
    @Override
    public void establishAudioCall() {
        // Passes null for the call headers.
        establishAudioCall(null);
    }

    /**
     * Establishes an audio-only call
     * @param callHeaders Map<String, String> for provided headers
     */
    @Override
    public void establishAudioCall(final Map<String, String> callHeaders) {

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Only a call still in INITIAL can be started, so a second establish after the
                // first has begun fails with 4005 and disposes the call.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(4005, "establish call is not allowed when the current call state is " + getCallState().getType());
                    establishCallFailed(error);
                    return;
                }

                createOutgoingCall(false, true, callHeaders);
            }
        });
    }

    /**
     * Establishes the call
     *
     * @param isVideo indicates whether enable video or not
     */
    @Override
    public void establishCall(boolean isVideo) {
        establishCall(isVideo, null);
    }

    /**
     * Establishes the call
     *
     * @param isVideo     indicates whether enable video or not
     * @param callHeaders Map<String, String> for provided headers
     */
    @Override
    public void establishCall(final boolean isVideo, final Map<String, String> callHeaders) {
        // The preferred media is set on the caller's thread before dispatch, and so it stays
        // changed even when the state check then fails; establishAudioCall leaves these
        // preferences untouched.
        preferedMediaAttributes.setLocalAudio(true);
        preferedMediaAttributes.setLocalVideo(isVideo);

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    final MobileError error = new MobileError(4005, "establish call is not allowed when the current call state is " + getCallState().getType());
                    establishCallFailed(error);
                    return;
                }

                createOutgoingCall(isVideo, false, callHeaders);
            }
        });
    }

    /**
     * Gets originator Address
     *
     * @return String representing originator address
     */
    public String getOriginatorAddress() {
        return originatorAddress;
    }

    /**
     * Gets terminator Address
     *
     * @return String representing terminator address
     */
    public String getTerminatorAddress() {
        return terminatorAddress;
    }
}
