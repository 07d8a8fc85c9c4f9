/*
 * Model of a call control response body; callers go from getCallControlResponse to getSessionData,
 * and either getter returns null while its field is unset.
 */
package com.ixroto.mobile.impl.services.call.models;

/**
 * Body of a call control response: {"callControlResponse": {"sessionData": ...}}.
 */
public class CallControlWrapper {
	private CallControlResponse callControlResponse;

	public CallControlResponse getCallControlResponse() {
		return callControlResponse;
	}

	public static class CallControlResponse {
		private String sessionData;

		public String getSessionData() {
			return sessionData;
		}
	}
}
