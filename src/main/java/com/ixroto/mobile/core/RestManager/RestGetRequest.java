/*
 * A GET request to a url, always sent without a body.
 */
package com.ixroto.mobile.core.RestManager;

public class RestGetRequest extends RestRequest {
	RestGetRequest(String url) {
		super("GET", url, null);
	}
}
