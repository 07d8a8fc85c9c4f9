package com.ixroto.mobile.api.services.call;

/**
 * Interface listener on Incoming call for local action such as call was
 * accepted, call was rejected, call was Ignored and Ringing feedback to call
 * Initiator.
 * 
 * 
 */
public interface IncomingCallInterface extends CallInterface {
	/**
	 * Return caller name.
	 * 
	 * @return Caller name.
	 */
	public String getCallerName();

	/**
	 * Accepts the incoming call.
	 * 
	 * @param isVideoEnabled
	 *            parameter determines if call will be established with/without
	 *            video.
	 * 
	 */
	public void acceptCall(boolean isVideoEnabled);

	/**
	 * Rejects the incoming call.
	 * 
	 * 
	 */
	public void rejectCall();

	/**
	 * Accepts the incoming call but driving the call into local-hold state.
	 * 
	 */
	public void ignoreCall();

	/**
	 * Notify the call caller that callee is ringing.
	 * 
	 */
	public void sendRingingFeedback();

	/**
	 * Unique id assigned by system for each call used to retrieve the
	 * IncomingCallController.
	 * 
	 */
	public void setId(String id);
}
