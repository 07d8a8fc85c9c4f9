package com.ixroto.mobile.api.services.call;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.beans.PropertyChangeListener;

/**
 * Interface to manage call on network establishment and call manipulations.
 * 
 */
public interface CallInterface {
	/**
	 * Get the unique id assigned to this instance.
	 * 
	 * @return unique id.
	 * 
	 */
	String getId();

	/**
	 * Get call id of call.
	 * 
	 * @return call id.
	 */
	String getCallId();

	/**
	 * Set Caller name.
	 * 
	 * @param callerName
	 */
	void setCallerName(String callerName);

	/**
	 * Get caller address.
	 * 
	 * @return Caller address.
	 */
	String getCallerAddress();

	/**
	 * Get callee address.
	 * 
	 * @return Callee address.
	 */
	String getCalleeAddress();

	/**
	 * Get current call state.
	 * 
	 * @return current CallState
	 */
	CallState getCallState();

	/**
	 * Initiates a hold.
	 * 
	 */
	void holdCall();

	/**
	 * Retrieve call from hold.
	 * 
	 */
	void unHoldCall();

	/**
	 * Initiates a mute.
	 * 
	 */
	void mute();

	/**
	 * Retrieve call from mute.
	 * 
	 * 
	 */
	void unMute();

	/**
	 * Checks if the call is muted or not.
	 * 
	 * @return mute status of the call
	 */
	boolean isMute();

	/**
	 * Stops the ongoing call.
	 * 
	 */
	void endCall() throws MobileException;

	/**
	 * Stops the ongoing call.
	 * 
	 * @param dtmf
	 * 
	 */
	void endCall(String dtmf) throws MobileException;

	/**
	 * Tries to Join two calls into a conference call.
	 * 
	 * @param call
	 * @param localSurfaceView
	 * @param remoteSurfaceView
	 */
	void join(CallInterface call, VideoView localSurfaceView,
			VideoView remoteSurfaceView);

	/**
	 * Tries to transfer the call to the destination.
	 * 
	 * @param destination
	 */
	void transferCall(String destination);

	/**
	 * Sends a key press tone.
	 * 
	 * @param tone
	 */
	boolean sendDTMF(char tone);

	/**
	 * Adds a property change listener.
	 * 
	 * @param key
	 * @param listener
	 */
	void addPropertyChangeListener(
			Constants.ChangeListenerKey key,
			PropertyChangeListener listener);

	/**
	 * Change video resolution.
	 * 
	 * @param width
	 * @param height
	 */
	void changeVideoResolution(int width, int height);

	/**
	 * Get camera resolution.
	 */
	Camera.Size getCameraResolution();

	/**
	 * Get RTP statistics.
	 * 
	 * @param callback
	 */
	void getRTPStatistics(RTPStatisticsHandler callback);

	/**
	 * Start video.
	 */
	void videoStart();

	/**
	 * Stop video.
	 */
	void videoStop();

	/**
	 * Set voice mute/un-mute.
	 * 
	 * @param voiceEnabled
	 */
	void setVoiceEnabled(boolean voiceEnabled);

	/**
	 * Return if voice is enabled.
	 * 
	 * @return True if voice is enabled; false otherwise.
	 */
	boolean isVoiceEnabled();

	/**
	 * Checks whether video is enabled or not.
	 * 
	 * @return true if video is enabled, false otherwise.
	 */
	boolean isVideoEnabled();

	/**
	 * Set captured device for the camera.
	 * 
	 * @param cameraId
	 * @param videoSize
	 * @param processListener
	 */
	void setCaptureDevice(int cameraId, Camera.Size videoSize,
			ProcessListener processListener);

	/**
	 * Set captured device for the presenter intent.
	 * 
	 * @param presenterIntent
	 * @param processListener
	 */
	void setCaptureDevice(Intent presenterIntent,
			ProcessListener processListener);

	/**
	 * Set remote VideoView on every media-renegotiation.
	 * 
	 * @param remoteView
	 */
	void setRemoteVideoView(VideoView remoteView);

	/**
	 * Set local VideoView on every media-renegotiation.
	 * 
	 * @param localView
	 */
	void setLocalVideoView(VideoView localView);

	/**
	 * Get active camera ID.
	 * 
	 * @return Active camera ID.
	 */
	int getActiveCamera();

	/**
	 * Enable video
	 * 
	 * @param videoEnabled
	 */
	void setVideoEnabled(boolean videoEnabled);

	/**
	 * Return if conversation can send video.
	 * @return True, if conversation can send video; false otherwise.
	 */
	boolean canSendVideo();

	/**
	 * Return if conversation can receive video.
	 * @return True, if conversation can receive video; false otherwise.
	 */
	boolean canReceiveVideo();

	/**
	 * Returns media attributes of the call.
	 * 
	 * @return MediaAttributes
	 */
	MediaAttributes getMediaAttributes();
}
