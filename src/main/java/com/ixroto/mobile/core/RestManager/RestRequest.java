/*
 * Holds an HTTP method name, a target url and an optional JSON body in final fields.
 * RestManager.send reads all three and writes a body only when it is non-null.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

/**
 * One REST request: method, url and an optional JSON body.
 */
public abstract class RestRequest {
	private final String method;
	private final String url;
	private final JSONObject body;

	protected RestRequest(String method, String url, JSONObject body) {
		this.method = method;
		this.url = url;
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public JSONObject getBody() {
		return body;
	}
}
