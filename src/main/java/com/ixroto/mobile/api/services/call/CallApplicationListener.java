/*
 * Callback contract an application implements to hear about calls; it is handed to
 * CallServiceInterface through setCallApplication or createOutgoingCall. New calls arrive through
 * incomingCall, and progress arrives through notifyCallProgressChange and callStatusChanged. Each
 * requested operation reports back through a succeeded and failed pair, and the failed form adds a
 * MobileError. Accept, reject, ignore and ringing-feedback outcomes carry an
 * IncomingCallInterface, establish outcomes carry an OutgoingCallInterface, and the rest carry a
 * CallInterface.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Map;

/**
 * User should implement this methods for listening events that related to a call.
 *
 */
public interface CallApplicationListener {

	/**
	 * Carries no call, unlike the two-argument overload below, which names the call the error
	 * belongs to.
	 */
	public void errorReceived(MobileError error);

	public void notifyCallProgressChange(CallInterface call);

	public void incomingCall(IncomingCallInterface call);

	public void establishCallSucceeded(OutgoingCallInterface call);

	public void establishCallFailed(OutgoingCallInterface call,
			MobileError error);

	public void acceptCallSucceed(IncomingCallInterface call);

	public void acceptCallFailed(IncomingCallInterface call,
			MobileError error);

	public void rejectCallSuccedded(IncomingCallInterface call);

	public void rejectCallFailed(IncomingCallInterface call, MobileError error);

	public void ignoreSucceed(IncomingCallInterface call);

	public void ignoreFailed(IncomingCallInterface call, MobileError error);

	public void ringingFeedbackSucceeded(IncomingCallInterface call);

	public void ringingFeedbackFailed(IncomingCallInterface call, MobileError error);

	public void muteCallSucceed(CallInterface call);

	public void muteCallFailed(CallInterface call, MobileError error);

	public void unMuteCallSucceed(CallInterface call);

	public void unMuteCallFailed(CallInterface call, MobileError error);

	public void holdCallSucceed(CallInterface call);

	public void holdCallFailed(CallInterface call, MobileError error);

	public void unHoldCallSucceed(CallInterface call);

	public void unHoldCallFailed(CallInterface call, MobileError error);

	public void endCallSucceeded(CallInterface call);

	public void endCallFailed(CallInterface call, MobileError error);

	public void transferCallSucceed(CallInterface call);

	public void transferCallFailed(CallInterface call, MobileError error);

	public void joinSucceeded(CallInterface call);

	public void joinFailed(CallInterface call, MobileError error);

	public void errorReceived(CallInterface call, MobileError error);

	/**
	 * The extension map holds additional call information as string key-value pairs.
	 */
	public void callAdditionalInfoChanged(CallInterface call, Map<String, String> extension);

	/**
	 * The status has the same CallState type that CallInterface.getCallState returns.
	 */
	public void callStatusChanged(CallInterface call, CallState status);

	public void videoStartSucceed(CallInterface call);

	public void videoStartFailed(CallInterface call, MobileError error);

	public void videoStopSucceed(CallInterface call);

	public void videoStopFailed(CallInterface call, MobileError error);

	/**
	 * The mediaAttr value has the same type that CallInterface.getMediaAttributes returns.
	 */
	public void mediaAttributesChanged(CallInterface call, MediaAttributes mediaAttr);

}
