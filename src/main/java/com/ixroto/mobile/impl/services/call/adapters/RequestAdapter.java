/*
 * Declares the call-signalling operations as abstract public methods and supplies protected
 * helpers that do the shared work once a subclass has built the target URL. Each helper wraps its
 * fields in a JSON object, usually under callControlRequest with a type naming the operation. It
 * then builds a PUT, POST or DELETE through RestRequestFactory and passes it, with the caller's
 * handler, to the RestManager singleton. Exceptions inside a helper's try block are not thrown to
 * the caller; they become handler.onFail with a MobileError. Subclasses differ only in URL layout
 * and in which helpers they call.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RequestAdapter {

	/**
	 * Root of every request URL; subclasses append operation paths and query strings to it.
	 */
	protected abstract String getBaseRequestUrl();

	public abstract void sendICECandidateUpdateRequest(String sessionId, ArrayList<JSONObject> jsonCandidates, RestResponseHandler handler);
	/**
	 * Sends a PUT whose callControlRequest has type set to methodName and the candidates as an
	 * iceCandidates array, copied in list order. An empty list sends an empty array, and a null
	 * list fails inside the try and is reported through onFail.
	 */
	protected void sendICECandidateUpdateRequest(String methodName, String url,
			ArrayList<JSONObject> jsonCandidates, RestResponseHandler handler ){

		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			mainObject = new JSONObject();
			controlRequest = new JSONObject();
			controlRequest.put("type",methodName);
			JSONArray candidates = new JSONArray();

			for (int i= 0; i< jsonCandidates.size(); i++){
				candidates.put(jsonCandidates.get(i));
			}
			controlRequest.put("iceCandidates", candidates);
			mainObject.put("callControlRequest", controlRequest);

			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(restPutRequest, handler);
		} catch (Exception e) {
			// Every helper here uses 4006 for local failures and passes the exception's message,
			// which can be null.
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler);
	/**
	 * Sends a PUT with type ringing and no other fields; only the URL identifies the call.
	 */
	protected void sendRingingFeedbackRequest(String url, RestResponseHandler handler){

		try {
			JSONObject rideringRequest = new JSONObject();
			JSONObject controlRequest = new JSONObject();

			controlRequest.put("type","ringing");
			rideringRequest.put("callControlRequest", controlRequest);

			RestPutRequest request = RestRequestFactory.createRestPutRequest(rideringRequest, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler);
	/**
	 * Sends the answer SDP as type callAnswer in a PUT to the existing session URL.
	 */
	protected void sendAcceptCallRequest(String url, IncomingCall call, String sdp
			, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("sdp", sdp);
			controlRequest.put("type","callAnswer");


			mainObject.put("callControlRequest", controlRequest);
			RestPutRequest request = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendJoinCallRequest(JoinCall call, String sdp, RestResponseHandler handler);
	/**
	 * Join is sent as a POST, with the two existing sessions taken from JoinCall.getFirstCall and
	 * getSecondCall.
	 */
	protected void sendJoinCallRequest(String url, JoinCall call, String sdp, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("firstSessionData", call.getFirstCall());
			controlRequest.put("secondSessionData", call.getSecondCall());
			controlRequest.put("sdp", sdp);
			controlRequest.put("type", "join");
			mainObject.put("callControlRequest", controlRequest);

			RestPostRequest request = RestRequestFactory.createRestPostRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);


		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendOutGoingCallRequest(OutgoingCall call, String SDP,
			Map<String , String> customParameters, RestResponseHandler handler);
	/**
	 * Builds a callStart POST. For example, terminator t gives a to value of <sip:t>.
	 */
	protected void sendOutGoingCallRequest(String url, OutgoingCall call,String SDP,
			Map<String , String> customParameters, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;
		// to and from are built before the try block, so an exception from the call's getters here
		// reaches the caller rather than handler.onFail.
		String to = "<sip:" + call.getTerminatorAddress() + ">";
		String from;

		if (call.getOriginatorAddress()!= null) {
			from = call.getOriginatorAddress() + "<sip:" + Configuration.getInstance().getUsername() + ">";
		} else if(call.getCallerName() != null) {
			from = call.getCallerName() + "<sip:anonymous@" + "invalid.net>";
		} else {
			from = "<sip:anonymous@" + "invalid.net>";
		}

		try {
			controlRequest = new JSONObject();
			controlRequest.put("type","callStart");
			controlRequest.put("from", from);
			controlRequest.put("to", to);

			// A null map leaves out customParameters. Otherwise each entry becomes a name/value
			// object in keySet order, so {k=v} yields [{"name":"k","value":"v"}], and an empty map
			// sends an empty array.
			if(customParameters != null){
				JSONObject customParameter = null;
				JSONArray customParameterArray =new JSONArray();
				for(String key : customParameters.keySet()){
					customParameter = new JSONObject();
					customParameter.put("name", key);
					customParameter.put("value", customParameters.get(key));
					customParameterArray.put(customParameter);
				}
				controlRequest.put("customParameters", customParameterArray);
			}
			controlRequest.put("sdp", SDP);

			// supported is included only when the configured call feature list has entries.
			if(!Config.supportedFeatures.getCallFeatures().isEmpty()){
				controlRequest.put("supported", new JSONArray(Config.supportedFeatures.getCallFeatures()));
			}

			mainObject = new JSONObject();
			mainObject.put("callControlRequest", controlRequest);

			RestPostRequest restPostRequest = RestRequestFactory.createRestPostRequest(mainObject, url);
			RestManager.getInstance().execute(restPostRequest, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler);
	/**
	 * Rejection uses a different envelope, callDispositionRequest with action reject, and names
	 * the call through sessionData in the body.
	 */
	protected void sendRejectCallRequest(String url, IncomingCall call, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			controlRequest = new JSONObject();
			mainObject = new JSONObject();

			controlRequest.put("action","reject");
			controlRequest.put("sessionData", call.getCallId());
			mainObject.put("callDispositionRequest", controlRequest);

			RestPostRequest request = RestRequestFactory.createRestPostRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendEndCallRequest(Call call, RestResponseHandler handler, String reason);
	/**
	 * Ending a call sends a DELETE with no body; any reason has already been added to the URL by
	 * the subclass.
	 */
	protected void sendEndCallRequest(String url, RestResponseHandler handler){
		try {
			RestDeleteRequest request = RestRequestFactory.createRestDeleteRequest(url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendAuditCallRequest(Call call, RestResponseHandler handler);
	/**
	 * Sends a PUT of type audit. Unlike the other helpers, on failure it keeps the error code of a
	 * MobileException and uses 4006 only for other exceptions.
	 */
	protected void sendAuditCallRequest(String url, RestResponseHandler handler){
		try {
			JSONObject controlRequest;
			JSONObject mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("type","audit");
			mainObject.put("callControlRequest", controlRequest);
			RestPutRequest request = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			if(e instanceof MobileException){
				MobileException reEx = (MobileException)e;
				handler.onFail(new MobileError(reEx.getErrorCode(), e.getMessage()));
			} else {
				handler.onFail(new MobileError(4006, e.getMessage()));
			}
		}
	}

	public abstract void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);
	/**
	 * Answers a call update with type respondCallUpdate, statusCode 491 as a string, and the given
	 * SDP. The body is logged at TRACE before it is sent.
	 */
	protected void sendRejectCallUpdateRequest(String url, String sdp, RestResponseHandler handler){
		try {
			JSONObject controlRequest;
			JSONObject mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("type", "respondCallUpdate");
			controlRequest.put("statusCode", "491");
			controlRequest.put("sdp", sdp);

			mainObject.put("callControlRequest", controlRequest);
			LogManager.log(Constants.LogLevel.TRACE, "RejectRequest", mainObject.toString());
			RestPutRequest request = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);

	public abstract void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);
	/**
	 * Shared by the start and respond call updates, which differ only in methodName; the body
	 * holds just type and sdp.
	 */
	protected void sendCallUpdateRequest(String methodName, String url, String sdp,
			RestResponseHandler handler) {

		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("type",methodName);
			controlRequest.put("sdp", sdp);

			mainObject.put("callControlRequest", controlRequest);
			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(restPutRequest, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendTransferRequest(Call call, String address, RestResponseHandler handler);
	/**
	 * address is sent with a sip: prefix, so x becomes sip:x.
	 */
	protected void sendTransferRequest(String url, String address, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;

		try {
			controlRequest = new JSONObject();

			controlRequest.put("type","transfer");
			controlRequest.put("address", "sip:" + address);

			mainObject = new JSONObject();
			mainObject.put("callControlRequest", controlRequest);


			RestPutRequest restPutRequest = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(restPutRequest, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	/**
	 * Builds a refer PUT from Config.userName to target, with both prefixed by sip:.
	 */
	protected void sendReferRequest(String url, String target, RestResponseHandler handler){
		JSONObject controlRequest;
		JSONObject mainObject;
		try {
			controlRequest = new JSONObject();

			controlRequest.put("type","refer");
			controlRequest.put("from", "sip:" + Config.userName);
			controlRequest.put("to", "sip:" + target);

			mainObject = new JSONObject();
			mainObject.put("callControlRequest", controlRequest);


			RestPutRequest restReferRequest = RestRequestFactory.createRestPutRequest(mainObject, url);
			RestManager.getInstance().execute(restReferRequest, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}

	public abstract void sendAnonymCallRequest(AnonymousCall call, String SDP,
			RestResponseHandler handler);
	/**
	 * Sends a POST whose body sits under callMeRequest rather than callControlRequest, and adds
	 * notifyChannelId from Config.
	 */
	protected void sendAnonymCallRequest(String url, AnonymousCall call,
			String SDP, RestResponseHandler handler) {
		JSONObject mainObject;
		JSONObject controlRequest;
		// Here to has no angle brackets, unlike in sendOutGoingCallRequest, and it is built before
		// the try block.
		String to = "sip:" + call.getTerminatorAddress();

		try {
			mainObject = new JSONObject();
			controlRequest = new JSONObject();

			controlRequest.put("type", "callStart");
			controlRequest.put("from", (call.getCallerName() != null ? call.getCallerName() : "")
					+ "<sip:anonymous@" + "invalid.net>");
			controlRequest.put("to", to);
			controlRequest.put("sdp", SDP);
			controlRequest.put("notifyChannelId", Config.notificationChannelID);

			mainObject.put("callMeRequest", controlRequest);
			RestPostRequest request = RestRequestFactory.createRestPostRequest(mainObject, url);
			RestManager.getInstance().execute(request, handler);
		} catch (Exception e) {
			handler.onFail(new MobileError(4006, e.getMessage()));
		}
	}
}
