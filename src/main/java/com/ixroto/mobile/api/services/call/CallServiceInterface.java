package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Interface to manage call. on created outgoing call, incoming call, set
 * listener through this interface.
 * 
 * 
 */
public interface CallServiceInterface {
	/**
	 * Initiates a call to callee's address.
	 * 
	 * @param calleeAddress
	 *            Address of callee which will receive call.
	 * @param appListener
	 *            Listener for applications to receive call related events.
	 * @param callListener
	 *            Listener for user/library action on call creation success.
	 * 
	 */
	public void createOutgoingCall(String calleeAddress,
			CallApplicationListener appListener,
			OutgoingCallCreateInterface callListener);

	/**
	 * Create outgoing call.
	 * 
	 * @param calleeAddress
	 * @param callerName
	 * @param appListener
	 * @param callListener
	 */
	public void createOutgoingCall(String calleeAddress, String callerName,
			CallApplicationListener appListener,
			OutgoingCallCreateInterface callListener);

	/**
	 * Create outgoing call.
	 * 
	 * @param calleeAddress
	 * @param callerAddress
	 * @param callerName
	 * @param appListener
	 * @param callListener
	 */
	public void createOutgoingCall(String calleeAddress,
			String callerAddress, String callerName,
			CallApplicationListener appListener,
			OutgoingCallCreateInterface callListener);

	/**
	 * Controls the camer's rotation based on the screen's rotation
	 * 
	 * @param screenOrientation
	 *            current screen orientation
	 */
	public void rotateCameraOrientationToPosition(
			ScreenOrientation screenOrientation);

	/**
	 * Set the application specific callApplicationListener .
	 * 
	 * @param callApplicationListener
	 */
	public void setCallApplication(CallApplicationListener callApplicationListener) throws MobileException;

	/**
	 * Get active calls.
	 * 
	 * @return list of active calls.
	 */
	public ImmutableList getActiveCalls();
}
