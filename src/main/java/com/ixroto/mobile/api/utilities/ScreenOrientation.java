/*
 * Maps each screen orientation to 0, 90, 180 or 270 degrees, which CallService passes to every
 * active call's camera.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Screen orientation given to CallServiceInterface.rotateCameraOrientationToPosition.
 */
public enum ScreenOrientation {
	PORTRAIT(0), LANDSCAPE(90), REVERSE_PORTRAIT(180), REVERSE_LANDSCAPE(270);

	private final int degrees;

	ScreenOrientation(int degrees) {
		this.degrees = degrees;
	}

	public int getDegrees() {
		return degrees;
	}
}
