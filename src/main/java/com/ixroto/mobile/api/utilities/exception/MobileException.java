/*
 * Checked exception pairing a numeric library error code with its message, e.g. endCall on an
 * ended call.
 */
package com.ixroto.mobile.api.utilities.exception;

/**
 * Exception carrying a library error code.
 */
public class MobileException extends Exception {
	private int errorCode;

	public MobileException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
