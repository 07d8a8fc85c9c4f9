package com.ixroto.kandy.api.services.calls;

import android.hardware.Camera;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.engine.settings.provider.SettingsProvider;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * Call settings which are mainly used by calls sub-module.
 */
public class KandyCallSettings {

    /** The Constant INCOMING_CALL_VALITIY_PERIOD. */
    public static final long INCOMING_CALL_VALITIY_PERIOD = 1 * 60 * 1000L;

    /**
     * Initialize if call termination push is enabled.
     */
    private boolean mCallTerminationPushEnabled = false;

    /**
     * Instantiates a new kandy call settings.
     */
    public KandyCallSettings() {
    }

    /**
     * Returns a KandyCameraInfo object which represents the default camera to
     * be used by video sessions.
     *
     * @return the camera mode
     * @see {@link KandyCameraInfo}
     */
    public KandyCameraInfo getCameraMode() {
        // The configuration is read from SettingsProvider on every call and not cached here. It
        // may be null, in which case the camera mode falls back to the default below.
        Configuration configuration = SettingsProvider.getInstance().getConfigurationHolder().getConfiguration();
        KandyCameraInfo cameraInfo = null;
        if (configuration != null) {
            // fromInt can return null when the stored value matches no camera. That case also
            // falls through to the default.
            cameraInfo = KandyCameraInfo.fromInt(configuration.getDefaultCameraMode());
        }

        if (cameraInfo != null) {
            return cameraInfo;
        }
        // Used whenever there is no configuration or the stored value is not recognised, so this
        // method never returns null.
        return getDefaultCameraMode();
    }

    /**
     * Returns a video resolution object representing the resolution to be used
     * for video sessions.
     *
     * @return Video Resolution object
     */
    public Camera.Size getDefaultVideoResolution() {
        Configuration configuration = SettingsProvider.getInstance().getConfigurationHolder().getConfiguration();
        if (configuration != null) {
            return configuration.getVideoResolution();
        }
        // Returns null when no configuration exists, so callers must handle a missing resolution.
        return null;
    }

    /**
     * Checks if is call termination push enabled.
     *
     * @return true, if is call termination push enabled
     */
    public boolean isCallTerminationPushEnabled() {
        return mCallTerminationPushEnabled;
    }

    /**
     * Sets the call termination push enabled.
     *
     * @param callTerminationPushEnabled
     *            the new call termination push enabled
     */
    public void setCallTerminationPushEnabled(boolean callTerminationPushEnabled) {
        mCallTerminationPushEnabled = callTerminationPushEnabled;
    }

    /**
     * Set a KandyCameraInfo object which represents the default camera to be
     * used by video sessions.<br/>
     * For documentation about difference on camera types and primary usage of
     * each, refer to {@link KandyCameraInfo}
     *
     * @param camera
     *            Camera Info object for change
     * @see {@link KandyCameraInfo}
     */
    public void setCameraMode(KandyCameraInfo camera) {
        Configuration configuration = SettingsProvider.getInstance().getConfigurationHolder().getConfiguration();
        if (configuration != null) {
            // The value is dropped if there is no configuration. A null camera throws
            // NullPointerException only when a configuration exists.
            configuration.setDefaultCameraMode(camera.toValue());
        }
    }

    /**
     * Set the desired preview size used in the camera.
     *
     * @param resolution
     *            Representation of the resolution to set.<br/>
     *            This object includes only width and height fields in it.
     */
    public void setDefaultVideoResolution(Camera.Size resolution) {
        Configuration configuration = SettingsProvider.getInstance().getConfigurationHolder().getConfiguration();
        if (configuration != null) {
            // Like setCameraMode, the resolution is dropped if there is no configuration, and
            // nothing is kept for a later read.
            configuration.setVideoResolution(resolution);
        }
    }

    /**
     * Gets the default camera mode.
     *
     * @return the default camera mode
     */
    private KandyCameraInfo getDefaultCameraMode() {
        // The front-facing camera is the fallback for getCameraMode.
        return KandyCameraInfo.FACING_FRONT;
    }

}
