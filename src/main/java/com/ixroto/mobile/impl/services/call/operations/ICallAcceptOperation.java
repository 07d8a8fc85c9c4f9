/*
 * Accepts an incoming call by producing a local SDP answer and sending it to the server.
 * executeWithHandler moves the call to ANSWERING and fills localAnswerSDP, either by answering the
 * remote offer or, under trickle ICE with local video off, from the WebRTC call's existing local
 * SDP. sendRestToServer then posts that answer. Success sets IN_CALL before acceptCallSucceed is
 * dispatched, failure disposes the call before acceptCallFailed, and both pass the call to the
 * dispatcher as well.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

public class ICallAcceptOperation extends CallAcceptOperationBase {

    public ICallAcceptOperation(Call call, String remoteOfferSDP, Boolean videoEnabled) {
        super(call, remoteOfferSDP, videoEnabled);
        this.operationDescription = "Incoming Call Accept Remote Offer Operation";
        this.operationID = "IncomingCallAccept";
        this.TAG = "ICallAcceptRemoteOfferOperation";
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // On failure the call is disposed as ENDED with ENDED_BY_ERROR before acceptCallFailed is
        // dispatched.
        CallState errorState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR);
        call.dispose(errorState);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallFailed(((IncomingCall) call), error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed(((IncomingCall) call));
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface listener) {
        call.preferedMediaAttributes.setLocalAudio(true);
        //we should use the media settings provided from client
        call.preferedMediaAttributes.setLocalVideo(videoEnabled);
        call.setCallState(CallState.Type.ANSWERING);
        // Under trickle ICE a local SDP may already exist; with local video wanted the remote
        // offer is processed again, otherwise the stored SDP is sent as the answer with no further
        // WebRTC call.
        if(Config.iceOption == ICEOptions.ICE_TRICKLE && call.getWebRTCCall().getLocalSDP() != null) {
            if(call.preferedMediaAttributes.getLocalVideo()) {
                processIncomingOffer(listener);
            } else {
                this.localAnswerSDP = call.getWebRTCCall().getLocalSDP();
                listener.onFinish();
            }
        } else {
            // The second flag is the negation of remoteSdpContainsVideoMLine: an offer without a
            // video m-line gives true, one with it gives false.
            call.getWebRTCCall().initialize(videoEnabled, remoteSdpContainsVideoMLine ? false : true, call.getLocalVideoView(), call.getRemoteVideoView());
            processIncomingOffer(listener);
        }
    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending accept call request to server");
        RestResponseHandler iCallAcceptResponse = new RestResponseHandler("callControlResponse", "ICallAnswerResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                // The response body is not read; reaching onFinish is enough to record the
                // callRestSent time and finish.
                call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer sent successfully.");
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer failed because of : " + error.getErrorMessage());
                listener.onFail(error);
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) this.call, localAnswerSDP, iCallAcceptResponse);
    }

    /**
     * Answers remoteOfferSDP with the current preferred audio and video and keeps the result in
     * localAnswerSDP for sendRestToServer; WebRTC failures pass straight to the listener.
     */
    private void processIncomingOffer(final OperationInterface listener) {
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
            @Override
            public void onSuccess(String answer) {
                localAnswerSDP = answer;
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
            }
        });
    }
}
