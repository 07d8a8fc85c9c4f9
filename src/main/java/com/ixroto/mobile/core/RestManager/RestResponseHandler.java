/*
 * RestManager calls exactly one of its methods per request: onFinish for statuses below 400, and
 * onFail for 400 or more or for a thrown exception.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of a REST request, called on the main thread. eventType names the response object
 * expected in the body, name the request (for logs).
 */
public abstract class RestResponseHandler {
	protected final String eventType;
	protected final String name;

	public RestResponseHandler(String eventType, String name) {
		this.eventType = eventType;
		this.name = name;
	}

	public abstract void onFinish(RestResponse response);

	public abstract void onFail(MobileError error);
}
