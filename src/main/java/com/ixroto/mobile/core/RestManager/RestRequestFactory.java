/*
 * Static entry points for the four request kinds. Their constructors are package-private, so code
 * outside this package can build them only here. The bodies may be null.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * Creates the REST requests RestManager executes.
 */
public class RestRequestFactory {

	public static RestPostRequest createRestPostRequest(JSONObject body, String url) {
		return new RestPostRequest(body, url);
	}

	public static RestPutRequest createRestPutRequest(JSONObject body, String url) {
		return new RestPutRequest(body, url);
	}

	public static RestDeleteRequest createRestDeleteRequest(String url) {
		return new RestDeleteRequest(url);
	}

	public static RestGetRequest createRestGetRequest(String url) {
		return new RestGetRequest(url);
	}
}
