/*
 * Maps the two Android camera facings to Kandy values. toValue gives the Android constant, and
 * fromInt searches the values in order and returns the first match or null for an unknown facing.
 */
package com.ixroto.kandy.api.services.common;

import android.hardware.Camera;

/**
 * The camera used for video, by the Android camera facing value.
 */
public enum KandyCameraInfo {
    FACING_BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FACING_FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int mValue;

    KandyCameraInfo(int value) {
        mValue = value;
    }

    public int toValue() {
        return mValue;
    }

    /**
     * Returns null when no camera has the value.
     */
    public static KandyCameraInfo fromInt(int value) {
        for (KandyCameraInfo info : values()) {
            if (info.mValue == value) {
                return info;
            }
        }
        return null;
    }
}
