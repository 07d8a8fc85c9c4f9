/*
 * Represents a call offered to the local user, built from an incoming call notification that
 * supplies the remote SDP, the caller and callee details and the call id. acceptCall, ignoreCall
 * and rejectCall do their work inside tasks on the dispatcher. Accept and reject queue operations
 * on the call's executor. Ignore ends the call directly, but only while the call is INITIAL or
 * RINGING. Results reach the application listener through dispatchCallback. sendRingingFeedback
 * first checks the registered features, and sends a REST request only when ringing feedback is
 * supported.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;
import com.ixroto.mobile.impl.utilities.Config;

public class IncomingCall extends Call implements IncomingCallInterface {

    private static final String TAG = "IncomingCall";
    public Boolean canBeReject;
    private String callerName;

    public IncomingCall(CallApplicationListener callApplicationInterface, IncomingCallNotification incomingCallNotification) {
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);

        setCallApplicationInterface(callApplicationInterface);
        // The remote SDP may be null or empty; acceptCall checks this to choose which accept
        // operation to queue.
        this.remoteSDP = incomingCallNotification.getSessionParams().getSdp();
        setCallerName(incomingCallNotification.getCallNotificationParams().getCallerName());
        setCallerAddress(incomingCallNotification.getCallNotificationParams().getCallerDisplayNumber());
        setCalleeAddress(incomingCallNotification.getCallNotificationParams().getCalleeDisplayNumber());
        // The session data from the notification serves as this call's id.
        setCallId(incomingCallNotification.getSessionParams().getSessionData());
    }

    @Override
    public void acceptCall(final boolean video) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());
                // Records the moment accepting began as the callCreate call metric.
                additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
                // With no offer in the notification, SlowStartAcceptOperation is queued. Otherwise
                // ICallAcceptOperation is queued and receives the stored remote SDP together with
                // the video flag.
                if (remoteSDP == null || remoteSDP.equals("")) {
                    SlowStartAcceptOperation slowStartAcceptOperation = new SlowStartAcceptOperation(IncomingCall.this, video);
                    operationExecutor.addOperationToQueue(slowStartAcceptOperation);
                } else {
                    ICallAcceptOperation iCallAcceptOperation = new ICallAcceptOperation(IncomingCall.this, remoteSDP, video);
                    operationExecutor.addOperationToQueue(iCallAcceptOperation);
                }
            }
        });
    }

    /**
     * Whether the offer that came with the call has a video m-line.
     */
    public boolean hasVideoOffer() {
        // This is a plain substring test on the SDP text, so a null SDP gives false and any text
        // containing "m=video" gives true.
        return remoteSDP != null && remoteSDP.contains("m=video");
    }

    @Override
    public String getCallerName() {
        return callerName;
    }

    @Override
    public void ignoreCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());
                // Ignoring is only allowed before the call is answered, that is, in INITIAL or
                // RINGING. Any other state falls through to ignoreFailed.
                if (getCallState().getType() == CallState.Type.INITIAL || getCallState().getType() == CallState.Type.RINGING) {
                    CallState callState = new CallState(CallState.Type.ENDED, CallState.REASON_IGNORED_BY_LOCAL, CallState.IGNORED_BY_LOCAL);
                    // The call is disposed with an ENDED state carrying IGNORED_BY_LOCAL (9903) on
                    // the task thread before ignoreSucceed is dispatched.
                    dispose(callState);
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationInterface.ignoreSucceed(IncomingCall.this);
                        }
                    });
                } else {
                    // Code 4005 is the one this file uses for an action that is not available,
                    // here because of the current state type.
                    final MobileError error = new MobileError(4005, "ignoreCall is not available in call state: " + getCallState().getType());

                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationInterface.ignoreFailed(IncomingCall.this, error);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void rejectCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());
                // Reject does no state check of its own here; it is handed to the operation
                // executor instead of running directly.
                ICallRejectOperation operation = new ICallRejectOperation(IncomingCall.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });
    }

    @Override
    public void sendRingingFeedback() {
        // This method is not dispatched as a task, so the feature check runs on the caller's
        // thread. If RINGING_FEEDBACK is missing from the registered features, the listener gets a
        // 4005 failure and no request is sent.
        if (!Config.supportedFeatures.getRegisterFeatures().contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    final MobileError error = new MobileError(4005, "Ringing Feedback request could not be sent to SPiDR since it is not supported");
                    callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
                }
            });
            return;
        }

        // On failure the error is logged and passed to ringingFeedbackFailed. On success the
        // ringingFeedBackSent metric is recorded before ringingFeedbackSucceeded is called. Both
        // callbacks go through dispatchCallback.
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse", "Ringing Feedback") {
            @Override
            public void onFail(final MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Ringing Feedback request failed. Reason: " + error.getErrorMessage());

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
                    }
                });
            }

            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ringing Feedback request sent successfully");
                additionalInfo("callMetric", "ringingFeedBackSent", System.currentTimeMillis());

                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationInterface.ringingFeedbackSucceeded(IncomingCall.this);
                    }
                });
            }
        };

        RequestAdapterFactory.createRequestAdapter().sendRingingFeedbackRequest(IncomingCall.this, responseHandler);
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public void setId(String id) {
        // Writes the id field inherited from Call directly.
        this.id = id;
    }
}
