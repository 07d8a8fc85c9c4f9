/*
 * Starts an outgoing call in two phases. executeWithHandler moves the call to DIALING, sets up
 * WebRTC and creates the local SDP offer; sendRestToServer then sends that offer and takes the
 * call id from the reply. localOfferSDP is the state the phases share, so the request carries the
 * offer only after the WebRTC handler has stored it. The call type chosen at construction decides
 * local video, the WebRTC setup flags and whether video is offered, and results reach the
 * application through the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallStartOperation extends CallOperationBase {

    private CallStartTypes callType;
    private Map<String, String> customParameters;
    private String localOfferSDP;

    public CallStartOperation(Call call, CallStartTypes callType, Map<String, String> customParameters) {
        super(call);
        this.operationDescription = "Call Start Operation";
        this.operationID = "CallStart";
        this.TAG = "CallStartOperation";
        // Only a call still in INITIAL passes isValidOperation; executeWithHandler moves it to
        // DIALING, so the same call cannot be started twice.
        this.allowedCallStates.add(CallState.Type.INITIAL);
        this.callType = callType;
        this.customParameters = customParameters;
        // Local audio is always requested and local video only for CST_VIDEO, so CST_AUDIO and
        // CST_AUDIO_ONLY both start without local video.
        this.call.preferedMediaAttributes.setLocalAudio(true);
        this.call.preferedMediaAttributes.setLocalVideo(callType == CallStartTypes.CST_VIDEO);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "establish call failed: " + error.getErrorCode() + " desc:" + error.getErrorMessage());
        // The call is disposed as ENDED with ENDED_BY_ERROR before the application hears of the
        // failure.
        CallState errorState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        this.call.dispose(errorState);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().establishCallFailed(((OutgoingCall) call), error);
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // If the call is already ENDED by the time the start succeeds, the application is not told
        // of success; the call id is removed from CallService's blacklist instead.
        if (call.getCallState().getType() == CallState.Type.ENDED) {
            CallService.getInstance().removeFromBlacklist(call.getCallId());
        } else {
            call.getThreadDispatcher().dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    call.getCallApplicationListener().establishCallSucceeded(((OutgoingCall) call));
                }
            });
        }
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(this.call.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        call.setCallState(CallState.Type.DIALING);
        // The second flag is true only for CST_AUDIO_ONLY, so CST_AUDIO and CST_VIDEO differ here
        // only in the first flag.
        call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO, callType == CallStartTypes.CST_AUDIO_ONLY, call.getLocalVideoView(), call.getRemoteVideoView());
        call.getWebRTCCall().createAndSetOutgoingOffer(true, callType == CallStartTypes.CST_VIDEO, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String offerSDP) {
                // Kept for sendRestToServer, which puts it in the start request.
                localOfferSDP = offerSDP;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + offerSDP);
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        });

    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending call start request to server");
        // Anonymous logins read the reply under "callMeResponse" and send through
        // sendAnonymCallRequest; other logins use "callControlResponse" and
        // sendOutGoingCallRequest with the custom parameters.
        final String responseKey = Config.loginType == Constants.LoginType.ANONYMOUS ? "callMeResponse" : "callControlResponse";
        RestResponseHandler handler = new RestResponseHandler(responseKey, "CallStartResponse") {
            @Override
            public void onFinish(RestResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    // The call id is sessionData inside the response object, e.g.
                    // {"callControlResponse":{"sessionData":"abc"}} gives "abc"; the callRestSent
                    // metric and onFinish follow only when setCallId returns true.
                    if (call.setCallId(jsonObject.getJSONObject(responseKey).getString("sessionData"))) {
                        call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                        listener.onFinish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks the response object or its
                    // sessionData, raises JSONException and fails the operation with code 4006.
                    MobileError mobileError = new MobileError(4006, "Response body cannot be parsed");
                    listener.onFail(mobileError);
                }
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
            }
        };

        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest(((AnonymousCall) this.call), localOfferSDP, handler);
        } else {
            RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest((OutgoingCall) this.call, localOfferSDP, customParameters, handler);
        }
    }
        /*
        -------------------------------------------------------------
            Helper Classes, Enums, Interfaces
        -------------------------------------------------------------
        */
    public enum CallStartTypes {
        /**
         * CST_VIDEO alone enables local video and video in the offer, CST_AUDIO_ONLY alone sets
         * the second initialize flag, and CST_AUDIO sets neither.
         */
        CST_AUDIO_ONLY,
        CST_VIDEO,
        CST_AUDIO
    }
}
