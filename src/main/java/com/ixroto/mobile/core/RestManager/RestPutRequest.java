/*
 * A PUT request whose JSON body is written as UTF-8 when non-null.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

public class RestPutRequest extends RestRequest {
	RestPutRequest(JSONObject body, String url) {
		super("PUT", url, body);
	}
}
