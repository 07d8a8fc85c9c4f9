/*
 * Builds call-signalling URLs in a path-based layout and hands each one to the matching
 * RequestAdapter helper. The base is the URL prefix and base URL from Config, then a user or
 * anonymous REST root chosen by Config.loginType, then Config.userName. Call operations add
 * CallService.getServiceTypeName(), and operations on an existing call also add /callSessions/ and
 * the call id. No query string is used except for the end-call reason.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SPiDRRequestAdapter extends RequestAdapter {

	private final String TAG = "SPiDRRequestAdapter";
	/**
	 * Both roots end in a slash, so the user name follows them directly.
	 */
	private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

	@Override
	protected String getBaseRequestUrl() {
		// The login type is checked on every request, so the root matches the login type at send
		// time; only ANONYMOUS selects the anonymous root.
		if (Constants.LoginType.ANONYMOUS == Config.loginType) {
			return Config.getUrlPrefix() + Config.getBaseUrl()
					+ REST_SERVICE_BASE_ANONYMOUS + Config.userName;
		} else {
			return Config.getUrlPrefix() + Config.getBaseUrl()
					+ REST_SERVICE_BASE + Config.userName;
		}
	}

	@Override
	public void sendICECandidateUpdateRequest(String sessionId,
			ArrayList<JSONObject> jsonCandidates, RestResponseHandler handler) {
		// For session s the URL is base + service type name + /callSessions/s. The session id is
		// passed in directly rather than read from a Call.
		sendICECandidateUpdateRequest("updateIceCandidate",
				getBaseRequestUrl() + CallService.getServiceTypeName()
				+ "/callSessions/" + sessionId, jsonCandidates, handler);
	}

	@Override
	public void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler) {
		sendRingingFeedbackRequest(getBaseRequestUrl()
				+ CallService.getServiceTypeName() + "/callSessions/"
				+ call.getCallId(), handler);
	}

	@Override
	public void sendAcceptCallRequest(IncomingCall call, String sdp,
			RestResponseHandler handler) {
		sendAcceptCallRequest(getBaseRequestUrl()
				+ CallService.getServiceTypeName() + "/callSessions/"
				+ call.getCallId(), call, sdp, handler);
	}

	@Override
	public void sendJoinCallRequest(JoinCall call, String sdp,
			RestResponseHandler handler) {
		// Join, outgoing and anonymous calls target the service collection itself, with no session
		// path.
		sendJoinCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName(),
				call, sdp, handler);
	}

	@Override
	public void sendOutGoingCallRequest(OutgoingCall call, String sdp,
			 Map<String , String> customParameters, RestResponseHandler handler) {
		sendOutGoingCallRequest(
				getBaseRequestUrl() + CallService.getServiceTypeName(),
				call, sdp, customParameters, handler);
	}

	@Override
	public void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler) {
		// Rejection adds /calldisposition to the base; the helper puts the call id in the body.
		sendRejectCallRequest(
				getBaseRequestUrl() + "/calldisposition",
				call, handler);
	}

	@Override
	public void sendEndCallRequest(Call call, RestResponseHandler handler, String reason) {
		String sendEndCallRequestUrl = getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId();
		if(reason != null){
			// The session URL has no query string yet, so the reason opens one with ?. URLEncoder
			// form-encodes the text, turning a space into +.
			sendEndCallRequestUrl += ("?reasonText=" + URLEncoder.encode(reason));
			// A reason over 600 characters is still sent in full; only a warning is logged.
			if(reason.length() > 600){
				LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
			}
		}
		sendEndCallRequest(sendEndCallRequestUrl, handler);
	}

	@Override
	public void sendAuditCallRequest(Call call, RestResponseHandler handler) {

		sendAuditCallRequest(
				getBaseRequestUrl() + CallService.getServiceTypeName()
				+ "/callSessions/" + call.getCallId(), handler);
	}

	@Override
	public void sendRejectCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendRejectCallUpdateRequest(getBaseRequestUrl()
				+ CallService.getServiceTypeName() + "/callSessions/"
				+ call.getCallId(), sdp, handler);
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendCallUpdateRequest(
				"startCallUpdate",
				getBaseRequestUrl() + CallService.getServiceTypeName()
				+ "/callSessions/" + call.getCallId(), sdp, handler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendCallUpdateRequest(
				"respondCallUpdate",
				getBaseRequestUrl() + CallService.getServiceTypeName()
				+ "/callSessions/" + call.getCallId(), sdp, handler);
	}

	@Override
	public void sendTransferRequest(Call call, String address,
			RestResponseHandler handler) {
		sendTransferRequest(getBaseRequestUrl() + CallService.getServiceTypeName()
				+ "/callSessions/" + call.getCallId(), address, handler);

	}

	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String SDP,
			RestResponseHandler handler) {
		// Supplies the URL to the shared anonymous-call helper, which posts a callMeRequest body.
		sendAnonymCallRequest(
				getBaseRequestUrl() + CallService.getServiceTypeName(), call,
				SDP, handler);
	}
}
