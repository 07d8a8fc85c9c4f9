package com.ixroto.kandy.api.services.calls;

/**
 * Represents a Generic Call Termination reason.
 */
public class KandyCallTerminationReason {

	/**
	 * These constants are for the generic unknown-error case. The constructor accepts any code and
	 * reason, and the setters allow both to change after creation.
	 */
	public static final int UNKNOWN_ERROR = 9951;
	public static final String REASON_UNKNOWN_ERROR = "Unknown error";
	private int mStatusCode;
	private String mReason;

	/**
	 * Instantiates a new kandy call termination reason.
	 *
	 * @param statusCode
	 *            the status code
	 * @param reason
	 *            the reason
	 */
	public KandyCallTerminationReason(int statusCode, String reason) {
		mStatusCode = statusCode;
		mReason = reason;
	}

	/**
	 * Return the reason for call termination.
	 *
	 * @return the reason
	 */
	public String getReason() {
		return mReason;
	}

	/**
	 * Return the status code.
	 *
	 * @return the status code
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Sets the reason.
	 *
	 * @param reason the new reason
	 */
	public void setReason(String reason) {
		this.mReason = reason;
	}

	/**
	 * Sets the status code.
	 *
	 * @param statusCode the new status code
	 */
	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	@Override
	public String toString() {
		return "KandyCallTerminationReason [mStatusCode=" + mStatusCode + ", mReason=" + mReason + "]";
	}
}
