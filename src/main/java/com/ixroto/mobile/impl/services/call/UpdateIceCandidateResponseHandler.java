/*
 * Handles the server's reply to one batch of ICE candidates from an IceCandidateSender. Success
 * only logs the batch size, and failure logs the error and hands the batch back to the sender's
 * pendingCandidates.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Result of one batch of ICE candidates: a failed batch goes back to the sender's pending
 * candidates, in the order it was taken, to be sent after the next connection event.
 */
class UpdateIceCandidateResponseHandler extends RestResponseHandler {
	private final IceCandidateSender sender;
	private final List<JSONObject> candidates;

	UpdateIceCandidateResponseHandler(IceCandidateSender sender, String eventType, String name, List<JSONObject> candidates) {
		super(eventType, name);
		this.sender = sender;
		this.candidates = candidates;
	}

	@Override
	public void onFinish(RestResponse response) {
		LogManager.log(Constants.LogLevel.INFO, "ICESender", candidates.size() + " ice candidates sent");
	}

	@Override
	public void onFail(MobileError error) {
		LogManager.log(Constants.LogLevel.ERROR, "ICESender", "Sending ice candidates failed: " + error.getErrorMessage());
		// Pushing from last to first leaves the first candidate on top: [a, b, c] is pushed as c,
		// b, a, so popping yields a, b, c again.
		for (int i = candidates.size() - 1; i >= 0; i--) {
			sender.pendingCandidates.push(candidates.get(i));
		}
	}
}
