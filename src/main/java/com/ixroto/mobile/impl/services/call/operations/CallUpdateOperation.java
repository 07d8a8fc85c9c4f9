/*
 * Runs the four mid-call updates through the shared operation flow. The allowed states depend on
 * the update type, and the media step creates the new offer. On success the call state or the
 * stored video preference changes before the application listener is told on the main thread.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Hold, unhold, video start and video stop: a new local offer sent as a call update, applied when
 * the remote answer comes, rolled back when it fails.
 */
public class CallUpdateOperation extends LocalOfferOperation {

	public enum UpdateType {
		HOLD, UNHOLD, VIDEO_START, VIDEO_STOP
	}

	private final UpdateType type;

	public CallUpdateOperation(Call call, UpdateType type) {
		super(call);
		this.type = type;
		this.operationID = type.name();
		this.operationDescription = "Call Update Operation (" + type + ")";
		this.TAG = "CallUpdateOperation";
		if (type == UpdateType.HOLD) {
			allowedCallStates.add(CallState.Type.IN_CALL);
			allowedCallStates.add(CallState.Type.REMOTELY_HELD);
		} else if (type == UpdateType.UNHOLD) {
			allowedCallStates.add(CallState.Type.ON_HOLD);
			allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
		} else {
			allowedCallStates.add(CallState.Type.IN_CALL);
		}
	}

	private boolean video() {
		// VIDEO_START always offers video and VIDEO_STOP never does; HOLD and UNHOLD keep whatever
		// local video the call currently prefers.
		return type == UpdateType.VIDEO_START || (type != UpdateType.VIDEO_STOP && call.preferedMediaAttributes.getLocalVideo());
	}

	@Override
	protected void executeWithHandler(final OperationInterface listener) {
		// The third argument is true only for HOLD; the resulting offer is kept in localOfferSDP
		// for the request that follows.
		call.getWebRTCCall().createAndSetOutgoingOffer(true, video(), type == UpdateType.HOLD, new WebRTCHandler() {
			@Override
			public void onSuccess(String offerSDP) {
				localOfferSDP = offerSDP;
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
		CallState.Type state = call.getCallState().getType();
		if (type == UpdateType.HOLD) {
			// HOLD from REMOTELY_HELD gives ON_DOUBLE_HOLD, and from IN_CALL gives ON_HOLD. UNHOLD
			// from ON_DOUBLE_HOLD returns to REMOTELY_HELD, and from ON_HOLD to IN_CALL.
			call.setCallState(state == CallState.Type.REMOTELY_HELD ? CallState.Type.ON_DOUBLE_HOLD : CallState.Type.ON_HOLD);
		} else if (type == UpdateType.UNHOLD) {
			call.setCallState(state == CallState.Type.ON_DOUBLE_HOLD ? CallState.Type.REMOTELY_HELD : CallState.Type.IN_CALL);
		} else {
			// Video updates change no call state, only the preference, which video() then reads
			// for later hold and unhold offers.
			call.preferedMediaAttributes.setLocalVideo(type == UpdateType.VIDEO_START);
		}
		// The state above is set synchronously before this post, so the queue's next operation
		// already sees it; the listener itself runs later on the main thread.
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				CallApplicationListener listener = call.getCallApplicationListener();
				switch (type) {
				case HOLD:
					listener.holdCallSucceed(call);
					break;
				case UNHOLD:
					listener.unHoldCallSucceed(call);
					break;
				case VIDEO_START:
					listener.videoStartSucceed(call);
					break;
				default:
					listener.videoStopSucceed(call);
				}
				// Every successful update, hold included, also reports the call's current media
				// attributes.
				listener.mediaAttributesChanged(call, call.getMediaAttributes());
			}
		}, call);
	}

	@Override
	protected void callFailOperationCallBack(final MobileError error) {
		call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				CallApplicationListener listener = call.getCallApplicationListener();
				switch (type) {
				case HOLD:
					listener.holdCallFailed(call, error);
					break;
				case UNHOLD:
					listener.unHoldCallFailed(call, error);
					break;
				case VIDEO_START:
					listener.videoStartFailed(call, error);
					break;
				default:
					listener.videoStopFailed(call, error);
				}
			}
		}, call);
	}
}
