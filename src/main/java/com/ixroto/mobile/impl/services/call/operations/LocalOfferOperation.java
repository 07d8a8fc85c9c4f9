/*
 * Base for operations that send a new local SDP offer on an existing call as a call update,
 * starting in the CREATING_OFFER executor state. Subclasses supply the offer; this class sends it,
 * applies the remote answer against it and can roll WebRTC back. It adds no allowed call states
 * itself.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

/**
 * Used for sending local offer to server
 *
 */
public abstract class LocalOfferOperation extends CallOperationBase {

    /**
     * Never assigned in this class; a subclass must set it before sendRestToServer or
     * setIncomingAnswer reads it.
     */
    String localOfferSDP;

    protected LocalOfferOperation(Call call) {
        super(call);
        this.operationDescription = "Local Offer Operation";
        this.operationID = "LocalOfferOperation";
        this.TAG = "LocalOfferOperation";
        this.initialExecutorState = ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(this.call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface listener) {
        // Any successful response counts as success; the body is not inspected.
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(this.call, localOfferSDP, new RestResponseHandler("callControlResponse", "CallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                listener.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                listener.onFail(error);
            }
        });
    }

    protected void setIncomingAnswer(String remoteAnswerSDP, WebRTCHandler handler) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting incoming answer");
        call.getWebRTCCall().setLocalOfferRemoteAnswer(remoteAnswerSDP, localOfferSDP, false, handler);
    }

    @Override
    protected void webRTCRollback(WebRTCHandler handler) {
        // Rollback uses the preferred audio and video as they stand when it is called.
        call.getWebRTCCall().rollback(call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), handler);
    }
}
