/*
 * Shared state for operations that accept an incoming call: the remote offer, the video choice,
 * the local answer a subclass fills in, and whether the offer carries video.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Accepting an incoming call, allowed while it is INITIAL or RINGING.
 */
public abstract class CallAcceptOperationBase extends CallOperationBase {

	protected String remoteOfferSDP;
	protected Boolean videoEnabled;
	protected String localAnswerSDP;
	protected boolean remoteSdpContainsVideoMLine;

	protected CallAcceptOperationBase(Call call, String remoteOfferSDP, Boolean videoEnabled) {
		super(call);
		this.remoteOfferSDP = remoteOfferSDP;
		this.videoEnabled = videoEnabled;
		// A plain substring test; a null offer, as passed by an accept without an offer, counts as
		// having no video line.
		this.remoteSdpContainsVideoMLine = remoteOfferSDP != null && remoteOfferSDP.contains("m=video");
		this.allowedCallStates.add(CallState.Type.INITIAL);
		this.allowedCallStates.add(CallState.Type.RINGING);
	}
}
