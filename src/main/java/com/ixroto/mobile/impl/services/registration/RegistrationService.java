/*
 * Registration is one POST of the user's notify type, register features and expiry. The reply
 * carries the notification channel id, which is stored in Config and used to open the channel.
 * Success is reported only once that socket has opened. A parse error, a REST failure or a channel
 * that never opens each report registrationFailed instead. unregister undoes the steps in reverse
 * order: socket, calls, then the server registration.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers Config.userName at the gateway, then opens the notification channel the gateway
 * names in its answer.
 */
public class RegistrationService {
	private static final String TAG = "RegistrationService";
	/**
	 * One shared instance, created on first use; it owns channel, and register closes any previous
	 * channel, so at most one is open.
	 */
	private static RegistrationService instance;
	private NotificationChannel channel;

	public interface RegistrationListener {
		void registrationSucceeded();

		void registrationFailed(MobileError error);
	}

	public static synchronized RegistrationService getInstance() {
		if (instance == null)
			instance = new RegistrationService();
		return instance;
	}

	private String getRegistrationUrl() {
		String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/restRegistration";
		return Config.kandyToken == null ? url : url + "?key=" + Config.kandyToken;
	}

	public void register(final RegistrationListener listener) {
		try {
			JSONObject request = new JSONObject();
			request.put("notifyType", Config.notificationType.toString());
			request.put("registerFeatures", new JSONArray(Config.supportedFeatures.getRegisterFeatures()));
			request.put("expires", Config.subscriptionParameters.getExpireTime());
			JSONObject body = new JSONObject();
			// The body sent is {"registerRequest": {"notifyType", "registerFeatures", "expires"}},
			// with expires at 3600 seconds unless changed.
			body.put("registerRequest", request);
			RestManager.getInstance().execute(RestRequestFactory.createRestPostRequest(body, getRegistrationUrl()),
					new RestResponseHandler("registerResponse", "Registration") {
						@Override
						public void onFinish(RestResponse response) {
							try {
								// Reads registerResponse.subscriptionParams.notificationChannel;
								// eventType is the handler's first constructor argument.
								JSONObject params = new JSONObject(response.getResponseBody()).getJSONObject(eventType).getJSONObject("subscriptionParams");
								Config.notificationChannelID = params.getString("notificationChannel");
							} catch (Exception e) {
								listener.registrationFailed(new MobileError(4006, "Response body cannot be parsed"));
								return;
							}
							// The previous channel is closed first, which also stops its reconnect
							// loop, so repeated registering never leaves two sockets open.
							if (channel != null)
								channel.close();
							channel = new NotificationChannel();
							channel.open(Config.notificationChannelID, new NotificationChannel.OpenListener() {
								@Override
								public void opened() {
									LogManager.log(Constants.LogLevel.INFO, TAG, "Registered " + Config.userName);
									listener.registrationSucceeded();
								}

								@Override
								public void failed(String reason) {
									listener.registrationFailed(new MobileError(4007, reason));
								}
							});
						}

						@Override
						public void onFail(MobileError error) {
							listener.registrationFailed(error);
						}
					});
		} catch (Exception e) {
			listener.registrationFailed(new MobileError(4006, e.getMessage()));
		}
	}

	/**
	 * Closes the notification channel, ends the active calls and deletes the registration.
	 */
	public void unregister(final RegistrationListener listener) {
		// The channel is closed before the delete request, so the drop that unregistering causes
		// is not reconnected.
		if (channel != null) {
			channel.close();
			channel = null;
		}
		// Calls end locally right away, whatever the outcome of the delete request.
		for (CallInterface call : CallService.getInstance().getActiveCalls()) {
			((Call) call).dispose(new CallState(CallState.Type.ENDED, CallState.REASON_ENDED_BY_UNREGISTER, CallState.ENDED_BY_UNREGISTER));
		}
		RestManager.getInstance().execute(RestRequestFactory.createRestDeleteRequest(getRegistrationUrl()),
				new RestResponseHandler("registerResponse", "Unregistration") {
					@Override
					public void onFinish(RestResponse response) {
						// The channel id is cleared only when the server confirms; on failure it
						// keeps its old value.
						Config.notificationChannelID = null;
						listener.registrationSucceeded();
					}

					@Override
					public void onFail(MobileError error) {
						listener.registrationFailed(error);
					}
				});
	}
}
