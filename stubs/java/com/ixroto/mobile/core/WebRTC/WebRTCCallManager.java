// Stand-in for the media engine's call manager: creates one WebRTCCall per SDK call.
package com.ixroto.mobile.core.WebRTC;

import android.hardware.Camera;

import com.ixroto.mobile.impl.services.call.Call;

public class WebRTCCallManager {
	private static WebRTCCallManager instance;
	private Camera camera;

	public static synchronized WebRTCCallManager getInstance() {
		if (instance == null)
			instance = new WebRTCCallManager();
		return instance;
	}

	public WebRTCCall createWebRTCCall(Call call) {
		return new WebRTCCall(call);
	}

	/**
	 * The camera a call holds for its local video, null when none.
	 */
	public synchronized Camera getCamera() {
		return camera;
	}

	synchronized void setCamera(Camera camera, Camera released) {
		if (released == null || this.camera == released)
			this.camera = camera;
	}
}
