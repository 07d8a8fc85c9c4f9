/*
 * Reads the device's Settings.Secure ANDROID_ID through the given context's content resolver.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class InfoUtils {

    /**
     * 设备id，取不到时为空
     */
    public static String getDid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
