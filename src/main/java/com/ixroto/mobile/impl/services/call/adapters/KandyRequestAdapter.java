/*
 * Builds the REST URL for each call-signalling operation and hands it to the matching
 * RequestAdapter helper, which creates the JSON body and sends it. Every URL starts from
 * getBaseRequestUrl. Operations on an existing call then add calls/call and a query string with
 * key set to Config.kandyToken and session_id set to the call id. Call start and join post to
 * calls with only the key, and rejection posts to calldisposition. Config values are read on each
 * call, so a changed token or server setting applies to the next request.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class KandyRequestAdapter extends RequestAdapter {

	/**
	 * Log tag for the warning issued by sendEndCallRequest.
	 */
	private final String TAG = "KandyRequestAdapter";
	/**
	 * The query pieces below are joined in order. KANDY_QUERY_KEY opens the query with ?, so
	 * KANDY_SESSION_ID, which begins with &, must come after it.
	 */
	private static final String KANDY_QUERY_KEY = "?key=";
	private static final String KANDY_SESSION_ID = "&session_id=";
	private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/";
	private static final String KANDY_CALLS = "calls";
	private static final String KANDY_CALL = "/call";
	private static final String KANDY_CALL_DISPOSITION = "calldisposition";

	/**
	 * Returns the opening of the query string; for example, a token t gives ?key=t.
	 */
	private String getKandyQueryKey() {
		return KANDY_QUERY_KEY + Config.kandyToken;
	}

	@Override
	protected String getBaseRequestUrl() {
		// With prefix P, server S and version V this gives P + S/V/users/gateway/. It already ends
		// in a slash, so segments such as calls are appended directly.
		return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion
				+ KANDY_REST_SERVICE_BASE;
	}

	@Override
	public void sendICECandidateUpdateRequest(String sessionId,
			ArrayList<JSONObject> jsonCandidates, RestResponseHandler handler) {
		sendICECandidateUpdateRequest("updateIceCandidate",
				getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + sessionId,
				jsonCandidates, handler);
	}

	@Override
	public void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler) {
		sendRingingFeedbackRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), handler);
	}

	@Override
	public void sendAcceptCallRequest(IncomingCall call, String sdp,
			RestResponseHandler handler) {
		sendAcceptCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(),
				call, sdp, handler);
	}

	@Override
	public void sendJoinCallRequest(JoinCall call, String sdp,
			RestResponseHandler handler) {
		// Join and outgoing calls have no session_id yet, so the URL is only base +
		// calls?key=token.
		sendJoinCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), call, sdp, handler);
	}

	@Override
	public void sendOutGoingCallRequest(OutgoingCall call, String sdp,
			 Map<String , String> customParameters, RestResponseHandler handler) {

		sendOutGoingCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(),
				call, sdp, customParameters, handler);

	}

	@Override
	public void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler) {
		// Rejection goes to calldisposition rather than calls/call; the helper puts the call id in
		// the request body instead.
		sendRejectCallRequest(getBaseRequestUrl() + KANDY_CALL_DISPOSITION
				+ getKandyQueryKey(), call, handler);
	}

	@Override
	public void sendEndCallRequest(Call call, RestResponseHandler handler, String reason) {
		String sendEndCallRequestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID
				+ call.getCallId();

		// A null reason leaves the URL unchanged. URLEncoder form-encodes the text, so busy now
		// becomes reasonText=busy+now.
		if(reason != null){
			// the URL already carries a query string, so the reason is an additional parameter
			sendEndCallRequestUrl += ("&reasonText=" + URLEncoder.encode(reason));

			// A reason over 600 characters is still sent in full; only a warning is logged.
			if(reason.length() > 600){
				LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
			}
		}

		sendEndCallRequest(sendEndCallRequestUrl, handler);
	}

	@Override
	public void sendAuditCallRequest(Call call, RestResponseHandler handler) {
		sendAuditCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), handler);
	}

	@Override
	public void sendRejectCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendRejectCallUpdateRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(),
				sdp, handler);
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(),
				sdp, handler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(),
				sdp, handler);
	}

	@Override
	public void sendTransferRequest(Call call, String address,
			RestResponseHandler handler) {
		sendTransferRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL
				+ getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), address, handler);
	}

	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String SDP,
			RestResponseHandler handler) {
		return;
	}
}
