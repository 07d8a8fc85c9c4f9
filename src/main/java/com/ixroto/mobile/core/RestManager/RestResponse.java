/*
 * Returned by RestManager.send: the HTTP status and the whole body decoded as UTF-8, which is
 * empty when the server sent none.
 */
package com.ixroto.mobile.core.RestManager;

/**
 * Status code and body text of a REST response.
 */
public class RestResponse {
	private final int statusCode;
	private final String responseBody;

	public RestResponse(int statusCode, String responseBody) {
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
