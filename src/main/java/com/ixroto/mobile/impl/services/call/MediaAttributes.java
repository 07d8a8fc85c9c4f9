package com.ixroto.mobile.impl.services.call;

/**
 * Media of a call: local audio and video, and whether video comes from the other side.
 */
public class MediaAttributes {
	private boolean localAudio;
	private boolean localVideo;
	private boolean remoteVideo;

	public boolean getLocalAudio() {
		return localAudio;
	}

	public void setLocalAudio(boolean localAudio) {
		this.localAudio = localAudio;
	}

	public boolean getLocalVideo() {
		return localVideo;
	}

	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}

	public boolean getRemoteVideo() {
		return remoteVideo;
	}

	public void setRemoteVideo(boolean remoteVideo) {
		this.remoteVideo = remoteVideo;
	}
}
