/*
 * A call that joins two existing calls, named by the firstCall and secondCall strings. The
 * constructor stores those names and the local and remote video views, sets the listener and
 * creates the WebRTC call. It then queues a JoinCallOperation, so the join is queued as soon as
 * the object is built. fromAddress and referUrl start out null and change only through their
 * setters.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.operations.JoinCallOperation;

public class JoinCall extends Call {

    private static final String TAG = "JoinCall";

    private String firstCall;
    private String fromAddress;
    private String referUrl;
    private String secondCall;

    /**
     * Creates a call that joins two existing calls and queues the join operation.
     */
    public JoinCall(String firstCall, String secondCall, VideoView localVideoHolder, VideoView remoteVideoHolder, CallApplicationListener callApplicationInterface) {
        setFirstCall(firstCall);
        setSecondCall(secondCall);
        localVideoView = localVideoHolder;
        remoteVideoView = remoteVideoHolder;
        this.callApplicationInterface = callApplicationInterface;
        // The WebRTC call is created before initialize runs, so it is already set when
        // JoinCallOperation is queued with this call.
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        initialize();
    }

    private void initialize() {
        JoinCallOperation joinCallOperation = new JoinCallOperation(this);
        operationExecutor.addOperationToQueue(joinCallOperation);
    }

    public String getFirstCall() {
        return firstCall;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public String getSecondCall() {
        return secondCall;
    }

    public void setFirstCall(String firstCall) {
        this.firstCall = firstCall;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public void setSecondCall(String secondCall) {
        this.secondCall = secondCall;
    }
}
