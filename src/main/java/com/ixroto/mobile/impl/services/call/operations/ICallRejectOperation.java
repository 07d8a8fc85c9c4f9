/*
 * Declines an incoming call through the shared operation flow. There is no media step, and the
 * reject request is the only work. On success the call is disposed before the application hears of
 * it.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

/**
 * Rejects an incoming call while it is INITIAL or RINGING; the call ends REJECTED_BY_LOCAL.
 */
public class ICallRejectOperation extends CallOperationBase {

	/**
	 * The call passed in must be an IncomingCall; the request and both callbacks cast it and would
	 * throw otherwise.
	 */
	public ICallRejectOperation(Call call) {
		super(call);
		this.operationDescription = "Incoming Call Reject Operation";
		this.operationID = "IncomingCallReject";
		this.TAG = "ICallRejectOperation";
		this.allowedCallStates.add(CallState.Type.INITIAL);
		this.allowedCallStates.add(CallState.Type.RINGING);
	}

	@Override
	protected void executeWithHandler(OperationInterface listener) {
		// There is nothing to prepare, so the flow moves straight to the request, and the default
		// rollback has nothing to undo on failure.
		listener.onFinish();
	}

	@Override
	protected void sendRestToServer(final OperationInterface listener) {
		RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest((IncomingCall) call, new RestResponseHandler("callDispositionResponse", "RejectCallResponse") {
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

	@Override
	protected void callSuccessOperationCallBack() {
		// The call is disposed with the local-reject reason first, so it is already ENDED when
		// rejectCallSuccedded runs.
		call.dispose(new CallState(CallState.Type.ENDED, CallState.REASON_REJECTED_BY_LOCAL, CallState.REJECTED_BY_LOCAL));
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				call.getCallApplicationListener().rejectCallSuccedded((IncomingCall) call);
			}
		}, call);
	}

	@Override
	protected void callFailOperationCallBack(final MobileError error) {
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				call.getCallApplicationListener().rejectCallFailed((IncomingCall) call, error);
			}
		}, call);
	}
}
