package com.ixroto.kandy.api.services.calls;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.services.calls.records.CallActivityRecord;
import com.ixroto.kandy.internal.services.calls.records.CallType;

import java.util.Date;

/**
 * The Interface is used to perform call operations like hold/unhold, mute,
 * transfer ,Get RTP statistics information etc.
 */
public interface IKandyCall {
	/**
	 * Find and enable the appropriate Android Camera object to the respective
	 * {@link KandyCameraInfo}.
	 * 
	 * @param cameraInfo
	 *            the camera info {@link KandyCameraInfo}
	 * @param cameraSize
	 *            Camera Size to enable.
	 * @param listener
	 *            the listener {@link KandyResponseListener}
	 */
	void switchCamera(KandyCameraInfo cameraInfo, Camera.Size cameraSize, KandyResponseListener listener);

	/**
	 * Switch the camera using the passed Android Camera Intent.
	 * 
	 * @param androidCameraIntent
	 *            The Android OS intent Camera.
	 * @param listener
	 *            the listener {@link KandyResponseListener}
	 */
	void switchCamera(Intent androidCameraIntent, KandyResponseListener listener);
	
	/**
	 * Add a send DTMF command to a call session peer. <br/>
	 * 
	 * @param dtmf
	 *            the DTMF tone to send
	 */
	void sendDTMF(char dtmf);

	/**
	 * Mutes the local media indicating that media will not be sent to the peer.
	 * 
	 * @param listener
	 *            listener callback {@link KandyCallResponseListener}
	 */
	void mute(KandyCallResponseListener listener);

	/**
	 * Unmutes the local media indicating that media will be sent to the peer.
	 * 
	 * @param listener
	 *            listener callback {@link KandyCallResponseListener}
	 */
	void unmute(KandyCallResponseListener listener);

	/**
	 * Hangup the call.
	 * 
	 * @param listener
	 *            listener callback.{@link KandyCallResponseListener}
	 */
	void hangup(KandyCallResponseListener listener);

	/**
	 * Transfer the call.
	 * 
	 * @param destination
	 *            The destination to transfer to.
	 * @param listener
	 *            The listener result listener.
	 */
	void transfer(String destination, KandyCallResponseListener listener);

	/**
	 * Check if the call is on hold.<br/>
	 * {@code true} if the call is on hold, {@code false} otherwise.
	 * 
	 * @return boolean - Whether the call is on hold.
	 */
	boolean isOnHold();

	/**
	 * Send 'hold' request for the call.
	 * 
	 * @param listener
	 *            listener callback.{@link KandyCallResponseListener}
	 */
	void hold(KandyCallResponseListener listener);

	/**
	 * Send "unhold" request for the call.
	 * 
	 * @param listener
	 *            listener callback.{@link KandyCallResponseListener}
	 */
	void unhold(KandyCallResponseListener listener);

	/**
	 * Check if the call is muted.<br/>
	 * {@code true} if the call is muted,{@code false} otherwise;
	 * 
	 * @return Check whether the call is Mute.
	 */
	boolean isMute();

	/**
	 * Check whether the other participant is on hold.
	 * 
	 * @return <code>True</code> if the other participant is
	 *         on
	 *         hold, {@code False} otherwise.
	 */
	boolean isOtherParticipantOnHold();

	/**
	 * Checks whether the call was received or made.<br/>
	 * 
	 * @return {@code true} if it is a received call, {@code false} if it is
	 *         made call;
	 */
	boolean isIncomingCall();

	/**
	 * Checks whether the call was missed.
	 * 
	 * @return The call is missed call {@code true} or not {@code false}.
	 */
	boolean isMissedCall();

	/**
	 * Sets the view in which the remote video is shown.
	 * 
	 * @param videoView
	 *            the remote video view
	 */
	void setRemoteVideoView(KandyView videoView);

	/**
	 * Counterpart of setRemoteVideoView; returns the view in which the remote video is shown.
	 */
	KandyView getRemoteVideoView();

	/**
	 * Sets the view in which the local video is shown, the local counterpart of
	 * setRemoteVideoView.
	 */
	void setLocalVideoView(KandyView videoView);

	/**
	 * Counterpart of setLocalVideoView; returns the view in which the local video is shown.
	 */
	KandyView getLocalVideoView();

	/**
	 * Returns the current state of the call. Unlike isCallStartedWithVideo, this reflects the call
	 * as it is now.
	 */
	KandyCallState getCallState();

	/**
	 * Gets the record of the callee for this call.
	 * 
	 * @return The callee record.
	 */
	KandyRecord getCallee();
	
	/**
	 * Verify if two record's are equal
	 * 
	 * @param remoteRecord
	 *            record in string format to compare with remote user
	 * @return
	 *            boolean - whether the records are equal
	 */
	boolean hasSameRemoteRecord(String remoteRecord);

	/**
	 * Returns the identification of the local endpoint.
	 * 
	 * @return The call identifier.
	 */
	String getCallId();

	/**
	 * Get the call's duration.<br/>
	 * Duration is a long value denoting the number of milliseconds that this
	 * call took.
	 * 
	 * @return The call duration in milliseconds.
	 */
	long getDuration();

	/**
	 * returns a representation of the duration of this call as string.
	 * 
	 * @return String - The call duration as string.
	 */
	String getDurationString();


	/**
	 * Returns the {@link CallType} of the call.<br/>
	 * 
	 * @return The call's type {@link CallType}.
	 */
	CallType getCallType();

	/**
	 * Returns whether the call initially started as a video call or only audio.
	 * 
	 * @return True if call started with video, False otherwise.
	 * @see #isVideoCall()
	 */
	boolean isCallStartedWithVideo();

	/**
	 * Returns whether the call is a audio only call or audio & video.<br/>
	 * unlike {@link #isCallStartedWithVideo()}, this method relies on the
	 * current state of the call regarding its video.
	 * 
	 * @return True if a video exists for this call, False otherwise.
	 * @see #isCallStartedWithVideo()
	 */
	boolean isVideoCall();

	/**
	 * Returns whether a session is in the process of receiving video.
	 * 
	 * @return boolean - Whether a video session is in the process of receiving
	 */
	boolean isReceivingVideo();

	/**
	 * Returns whether a session is in the process of sending video.
	 * 
	 * @return True if in the process of sending video, false otherwise.
	 */
	boolean isSendingVideo();

	/**
	 * Returns whether the call is an audio only call.
	 * 
	 * @return True if the call is audio only, False otherwise.
	 */
	boolean isAudioOnlyCall();

	/**
	 * Checks if video is eligible for a session.<br/>
	 * Checks if any of the sessions of a call has video eligibility.
	 * 
	 * @return True if the current session has video eligibility, False
	 *         otherwise.
	 */
	boolean canReceiveVideo();

	/**
	 * Change the video resolution for this call.
	 * 
	 * @param w
	 *            Width Of the video in pixels.
	 * @param h
	 *            Height Of the video in pixels.
	 */
	void changeVideoResolution(int w, int h);

	/**
	 * Start sending video in this call.
	 * 
	 * @param listener
	 *            request listener {@link KandyCallResponseListener}
	 */
	void startVideoSharing(KandyCallResponseListener listener);

	/**
	 * This is similar to {@link #startVideoSharing(KandyCallResponseListener)}
	 * , except it will stop the send of the video.
	 * 
	 * @param listener
	 *            - stop video request listener{@link KandyCallResponseListener }
	 */
	void stopVideoSharing(KandyCallResponseListener listener);

	
	/**
	 * This method returns the call record.
	 * 
	 * @return Call activity record.
	 */
	CallActivityRecord getCallActivityRecord();

	/**
	 * This method returns the time of call start.
	 * 
	 * @return Call start time
	 */
	Date getStartTime();

	/**
	 * This method returns the time of call end.
	 * 
	 * @return Call End time
	 */
	Date getEndTime();

	/**
	 * Returns the via value of this call as a string.
	 */
	String getVia();

	/**
	 * Returns the Termination reason for the call object.
	 * 
	 * @return The Termination reason;
	 */
	KandyCallTerminationReason getTerminationReason();

	/**
	 * Get the Rtp statistics information for the current call and current time.
	 * 
	 * @param listener
	 *            the listener which returns the Rtp statistics Information.
	 */
	void getRTPStatistics(KandyCallRTPStatisticsListener listener);

	/**
	 * Allows getting the call statistics for this call.
	 * 
	 * @return The call statistics.
	 */
	IKandyCallStatistics getQualityCallStatistics();
	
	
	/**
	 * Returns the camera used for the video of the call.
	 * 
	 * @return
	 * 		the camera info {@link KandyCameraInfo}
	 */
	KandyCameraInfo getCameraForVideo();

}
