/*
 * Plain holder of an error code and message, set once in the constructor and only read through
 * getters.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Error reported by the library: a code and a message.
 */
public class MobileError {
	private int errorCode;
	private String errorMessage;

	public MobileError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
