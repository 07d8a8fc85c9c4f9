/*
 * A POST request whose JSON body is written as UTF-8 when non-null.
 */
package com.ixroto.mobile.core.RestManager;

import org.json.JSONObject;

public class RestPostRequest extends RestRequest {
	RestPostRequest(JSONObject body, String url) {
		super("POST", url, body);
	}
}
