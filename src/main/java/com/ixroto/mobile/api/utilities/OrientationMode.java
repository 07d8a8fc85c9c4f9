/*
 * Two modes: the camera orientation follows the device, or stays fixed.
 */
package com.ixroto.mobile.api.utilities;

/**
 * How the camera follows the screen rotation.
 */
public enum OrientationMode {
	CAMERA_ORIENTATION_USES_DEVICE, CAMERA_ORIENTATION_FIXED
}
