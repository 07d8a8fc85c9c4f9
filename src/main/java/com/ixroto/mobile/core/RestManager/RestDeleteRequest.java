/*
 * A DELETE request to a url, always sent without a body.
 */
package com.ixroto.mobile.core.RestManager;

public class RestDeleteRequest extends RestRequest {
	RestDeleteRequest(String url) {
		super("DELETE", url, null);
	}
}
