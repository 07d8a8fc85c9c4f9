/*
 * Switches the torch on the camera currently held by the WebRTC call engine, and declares the
 * callback shape for screenshot results.
 */
package com.calroria.picctwo.utils;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;

/**
 * 视频引擎占用的摄像头：闪光灯；截图回调。
 */
public class KExtUtil {

    private static final String TAG = KExtUtil.class.getSimpleName();

    /**
     * 设置视频引擎正在使用的摄像头的闪光灯
     */
    public static void lightSwitch(boolean isOff) {
        // The camera is owned by the call engine; when it is null, no call has one open and the
        // method only logs.
        Camera camera = WebRTCCallManager.getInstance().getCamera();
        if (camera == null) {
            Log.d(TAG, "lightSwitch: no camera");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Read-modify-write of the camera parameters: true selects FLASH_MODE_OFF and false
        // selects FLASH_MODE_TORCH, which keeps the light on continuously.
        parameters.setFlashMode(isOff ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /**
     * Success comes either as a Bitmap or as a saved image path, and shotFail covers any failure.
     */
    public interface ScreenShotCallback {
        void shotSuccess(Bitmap bitmap);

        void shotSuccess(String imagePath);

        void shotFail();
    }
}
