/*
 * Joins an existing call. executeWithHandler sets JOINING and, in a runnable handed to
 * ThreadManager's dispatchToApp, initializes WebRTC without video and creates a local offer;
 * sendRestToServer sends that offer as a join request and stores the returned session data as the
 * call id. localOfferSDP links the two steps, and results are reported only through joinSucceeded
 * or joinFailed on the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

public class JoinCallOperation extends CallOperationBase {

    private String localOfferSDP;

    public JoinCallOperation(Call call) {
        super(call);
        this.operationDescription = "JoinCallOperation";
        this.operationID = "JoinCall";
        this.TAG = "JoinCallOperation";
        // Only an INITIAL call can be joined; executeWithHandler moves it to JOINING, so a
        // repeated join on the same call fails validation.
        this.allowedCallStates.add(CallState.Type.INITIAL);
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        // Failure only notifies the application; this method neither disposes the call nor changes
        // its state.
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinFailed(call, error);
            }
        });
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinSucceeded(call);
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(this.call.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        // The state changes on the calling thread before the WebRTC work is dispatched, so the
        // call already reads JOINING while the offer is being created.
        call.setCallState(CallState.Type.JOINING);
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                // These flags match the setup CallStartOperation uses for CST_AUDIO: false for
                // both initialize flags, and only the first offer flag true.
                call.getWebRTCCall().initialize(false, false, call.getLocalVideoView(), call.getRemoteVideoView());
                call.getWebRTCCall().createAndSetOutgoingOffer(true, false, false, new WebRTCHandler() {
                    @Override
                    public void onSuccess(String offerSDP) {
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
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest((JoinCall) call, localOfferSDP, new RestResponseHandler("callControlResponse", "JoinCallStartResponse") {
            @Override
            public void onFinish(RestResponse response) {
                // Unlike the call start reply, this one is mapped onto CallControlWrapper, and
                // onFinish runs whatever setCallId returns.
                CallControlWrapper cw = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
                call.setCallId(cw.getCallControlResponse().getSessionData());
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "SendingCallUpdate to server fail");
            }
        });
    }
}
