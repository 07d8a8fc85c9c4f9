/*
 * Turns an incoming call push notification into the two things a call needs. toParameters converts
 * every data value into the map that SessionParams is built from. The caller name and the caller
 * and callee display numbers are read as text. Both are built once in the constructor and are only
 * read afterwards, through the getters.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An incoming call notification: its session parameters and who calls whom.
 */
public class IncomingCallNotification {
	private final SessionParams sessionParams;
	private final CallNotificationParams callNotificationParams;

	public IncomingCallNotification(NotificationData notification) {
		sessionParams = new SessionParams(toParameters(notification.getData()));
		callNotificationParams = new CallNotificationParams(notification.getDataString("callerName"),
				notification.getDataString("callerDisplayNumber"), notification.getDataString("calleeDisplayNumber"));
	}

	/**
	 * The notification's values as SessionParams reads them: text, and lists of maps for arrays
	 * of objects.
	 */
	static HashMap<String, Object> toParameters(JSONObject data) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt cannot miss here, because every key comes from the object's own key set.
			Object value = data.opt(key);
			if (value instanceof JSONArray) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					// Array items that are not objects, such as numbers or nested arrays, get no
					// entry, so {"b":[{"c":true},7]} becomes b = [{c="true"}].
					JSONObject item = array.optJSONObject(i);
					if (item != null)
						list.add(toParameters(item));
				}
				parameters.put(key, list);
			} else {
				// Any other value becomes its text: 5 gives "5", and a nested object gives its
				// JSON text. JSON null gives a null entry, not the string "null".
				parameters.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
			}
		}
		return parameters;
	}

	public SessionParams getSessionParams() {
		return sessionParams;
	}

	public CallNotificationParams getCallNotificationParams() {
		return callNotificationParams;
	}

	public static class CallNotificationParams {
		private final String callerName;
		private final String callerDisplayNumber;
		private final String calleeDisplayNumber;

		public CallNotificationParams(String callerName, String callerDisplayNumber, String calleeDisplayNumber) {
			this.callerName = callerName;
			this.callerDisplayNumber = callerDisplayNumber;
			this.calleeDisplayNumber = calleeDisplayNumber;
		}

		public String getCallerName() {
			return callerName;
		}

		public String getCallerDisplayNumber() {
			return callerDisplayNumber;
		}

		public String getCalleeDisplayNumber() {
			return calleeDisplayNumber;
		}
	}
}
