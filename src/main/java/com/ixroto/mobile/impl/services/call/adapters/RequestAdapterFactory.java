/*
 * Picks the request adapter from Config.kandyToken each time it is called: a non-empty token
 * selects one adapter, and a null or empty token selects the other.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Kandy URLs when logged in through Kandy (a Kandy token is set), SPiDR URLs otherwise.
 */
public class RequestAdapterFactory {

	public static RequestAdapter createRequestAdapter() {
		if (Config.kandyToken != null && Config.kandyToken.length() > 0) {
			return new KandyRequestAdapter();
		}
		return new SPiDRRequestAdapter();
	}
}
