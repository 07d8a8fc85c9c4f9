// Stand-in for the media engine's video view: a SurfaceView whose renderer holds the last frame.
package com.ixroto.mobile.core.WebRTC.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
	private final VideoRenderer renderer = new VideoRenderer();

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoRenderer getRenderer() {
		return renderer;
	}
}
