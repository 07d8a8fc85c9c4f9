/*
 * Read-only view over a notification's data object; getDataString turns any value into text for
 * callers such as the chat receiver.
 */
package com.ixroto.mobile;

import org.json.JSONObject;

/**
 * The "data" object of one notification.
 */
public class NotificationData {
	private final JSONObject data;

	public NotificationData(JSONObject data) {
		this.data = data;
	}

	/**
	 * The value of key as text (nested objects and arrays as JSON text), null when absent.
	 */
	public String getDataString(String key) {
		Object value = data.opt(key);
		// JSON null counts as absent; other values become their text, so {"size":5} gives "5".
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	public JSONObject getData() {
		return data;
	}
}
