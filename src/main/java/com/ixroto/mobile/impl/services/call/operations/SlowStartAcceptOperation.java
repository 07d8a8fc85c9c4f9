/*
 * Reuses the accept flow with offer and answer swapped. The media step makes a local offer and
 * stores it where the accept normally keeps its answer. setIncomingAnswer later applies the remote
 * answer against that offer.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Accepts an incoming call that came without an offer: the accept carries an own offer, and the
 * remote answer comes with a later notification.
 */
public class SlowStartAcceptOperation extends ICallAcceptOperation {

	public SlowStartAcceptOperation(Call call, boolean videoEnabled) {
		super(call, null, videoEnabled);
		this.operationDescription = "Incoming Call Accept Local Offer Operation";
		this.operationID = "SlowStartAccept";
		this.TAG = "SlowStartAcceptOperation";
		// CREATING_OFFER makes execute stop in WAITING_ANSWER after the accept request, until
		// answerReceived brings the remote answer.
		this.initialExecutorState = ExecutorStates.CREATING_OFFER;
	}

	@Override
	protected void executeWithHandler(final OperationInterface listener) {
		call.preferedMediaAttributes.setLocalAudio(true);
		call.preferedMediaAttributes.setLocalVideo(videoEnabled);
		call.setCallState(CallState.Type.ANSWERING);
		// Media is initialized with the call's video views before the offer is created, and the
		// offer follows the same video choice.
		call.getWebRTCCall().initialize(videoEnabled, false, call.getLocalVideoView(), call.getRemoteVideoView());
		call.getWebRTCCall().createAndSetOutgoingOffer(true, videoEnabled, false, new WebRTCHandler() {
			@Override
			public void onSuccess(String offerSDP) {
				// the accept request sends localAnswerSDP: here it is the own offer
				localAnswerSDP = offerSDP;
				listener.onFinish();
			}

			@Override
			public void onFail(MobileError error) {
				listener.onFail(error);
			}
		});
	}

	@Override
	protected void setIncomingAnswer(String remoteAnswerSDP, WebRTCHandler handler) {
		// The stored localAnswerSDP is the own offer, passed back here so the remote answer is
		// matched with it.
		call.getWebRTCCall().setLocalOfferRemoteAnswer(remoteAnswerSDP, localAnswerSDP, false, handler);
	}
}
