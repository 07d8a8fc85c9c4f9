// Stand-in for the media engine's video renderer: keeps the last frame drawn into a VideoView.
package com.ixroto.mobile.core.WebRTC.view;

import android.graphics.Bitmap;

public class VideoRenderer {
	private Bitmap lastFrame;

	public synchronized void renderFrame(Bitmap frame) {
		lastFrame = frame;
	}

	/**
	 * The last frame drawn, null before the first.
	 */
	public synchronized Bitmap getLastFrame() {
		return lastFrame;
	}
}
