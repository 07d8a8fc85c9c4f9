/*
 * Shows short toasts from string resources through an application context kept statically by init;
 * init must run first.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from anywhere, with the application context.
 */
public class ToastUtils {

    private static Context mContext;

    public static void init(Context context) {
        // Keeps only the application context, so the static field never holds an activity.
        mContext = context.getApplicationContext();
    }

    public static void shortShow(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
