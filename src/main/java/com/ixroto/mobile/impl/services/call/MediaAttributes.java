/*
 * Holds which local media a call prefers; both flags start false until set, and the call
 * operations read and write them.
 */
package com.ixroto.mobile.impl.services.call;

/**
 * Media of a call: local audio and video.
 */
public class MediaAttributes {
	private boolean localAudio;
	private boolean localVideo;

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
}
