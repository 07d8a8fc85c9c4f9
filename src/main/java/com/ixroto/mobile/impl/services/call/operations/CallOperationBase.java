/*
 * Template for every call operation: a subclass supplies the allowed states, the media step, the
 * request and the two callbacks, and execute drives them through ExecutorStates. An operation that
 * starts in CREATING_OFFER stops after its request in WAITING_ANSWER until answerReceived delivers
 * the remote answer. Each step reports through an OperationInterface or a WebRTCHandler. succeed
 * or fail then ends the operation by running the matching callback and then onDone, which the
 * queue uses to start the next operation.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * One call operation, run by the call's queue: the state check, the media step
 * (executeWithHandler), the request (sendRestToServer), for an offer the remote answer, then the
 * success or fail callback. A failure rolls the media back first.
 */
public abstract class CallOperationBase {

	protected Call call;
	protected String TAG = "CallOperationBase";
	protected String operationID;
	protected String operationDescription;
	protected ArrayList<CallState.Type> allowedCallStates = new ArrayList<CallState.Type>();
	/**
	 * A subclass sets CREATING_OFFER here to make execute wait for a remote answer after the
	 * request.
	 */
	protected ExecutorStates initialExecutorState = ExecutorStates.EXECUTING;
	/**
	 * Only WAITING_ANSWER accepts an answer, and FINISHED turns any further fail into a no-op.
	 */
	private ExecutorStates executorState;
	private Runnable onDone;

	protected CallOperationBase(Call call) {
		this.call = call;
	}

	protected boolean isValidOperation() {
		return allowedCallStates.contains(call.getCallState().getType());
	}

	protected abstract void executeWithHandler(OperationInterface listener);

	protected abstract void sendRestToServer(OperationInterface listener);

	protected abstract void callSuccessOperationCallBack();

	protected abstract void callFailOperationCallBack(MobileError error);

	protected void webRTCRollback(WebRTCHandler handler) {
		handler.onSuccess(null);
	}

	/**
	 * Applies the remote answer to this operation's offer.
	 */
	protected void setIncomingAnswer(String remoteAnswerSDP, WebRTCHandler handler) {
		// The default reports the answer straight back as success; operations that hold a local
		// offer override this to apply it.
		handler.onSuccess(remoteAnswerSDP);
	}

	/**
	 * Runs the operation; onDone runs once it has succeeded or failed.
	 */
	void execute(Runnable onDone) {
		this.onDone = onDone;
		// A refused operation gets no rollback, because no media step ran. The 4005 fail callback
		// goes out directly, then onDone frees the queue.
		if (!isValidOperation()) {
			executorState = ExecutorStates.FINISHED;
			LogManager.log(Constants.LogLevel.ERROR, TAG, operationID + " refused in state " + call.getCallState().getType());
			callFailOperationCallBack(new MobileError(4005, operationDescription + " is not allowed when the current call state is " + call.getCallState().getType()));
			onDone.run();
			return;
		}
		executorState = initialExecutorState;
		executeWithHandler(new OperationInterface() {
			@Override
			public void onFinish() {
				executorState = ExecutorStates.SENDING_REQUEST;
				sendRestToServer(new OperationInterface() {
					@Override
					public void onFinish() {
						if (initialExecutorState == ExecutorStates.CREATING_OFFER) {
							executorState = ExecutorStates.WAITING_ANSWER;
						} else {
							succeed();
						}
					}

					@Override
					public void onFail(MobileError error) {
						fail(error);
					}
				});
			}

			@Override
			public void onFail(MobileError error) {
				fail(error);
			}
		});
	}

	/**
	 * The remote answer to this operation's offer; a status of 300 or more refuses it.
	 * @return false when the operation waits for no answer.
	 */
	public boolean answerReceived(String sdp, int statusCode) {
		if (executorState != ExecutorStates.WAITING_ANSWER)
			return false;
		// Leaving WAITING_ANSWER first makes a duplicate answer return false. fail can still run,
		// which it could not after FINISHED.
		executorState = ExecutorStates.SENDING_REQUEST;
		// A status such as 486 fails with that code as the error code; 200 through 299 go on to
		// apply the answer.
		if (statusCode >= 300) {
			fail(new MobileError(statusCode, "Remote party refused " + operationDescription));
			return true;
		}
		setIncomingAnswer(sdp, new WebRTCHandler() {
			@Override
			public void onSuccess(String answer) {
				succeed();
			}

			@Override
			public void onFail(MobileError error) {
				fail(error);
			}
		});
		return true;
	}

	private void succeed() {
		executorState = ExecutorStates.FINISHED;
		// The success callback runs before onDone, so a state it sets, such as ON_HOLD, is in
		// place when the next queued operation checks its allowed states.
		callSuccessOperationCallBack();
		onDone.run();
	}

	private void fail(final MobileError error) {
		if (executorState == ExecutorStates.FINISHED)
			return;
		executorState = ExecutorStates.FINISHED;
		webRTCRollback(new WebRTCHandler() {
			@Override
			public void onSuccess(String sdp) {
				callFailOperationCallBack(error);
				onDone.run();
			}

			@Override
			public void onFail(MobileError rollbackError) {
				callFailOperationCallBack(error);
				onDone.run();
			}
		});
	}
}
