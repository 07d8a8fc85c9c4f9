/*
 * Turns JSON text into an object of the requested class through one shared, static Gson instance.
 */
package com.ixroto.mobile.impl.utilities;

import com.google.gson.Gson;

/**
 * JSON text to model objects.
 */
public class JsonParser {
	private static final Gson gson = new Gson();

	public static <T> T getFromJSON(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
