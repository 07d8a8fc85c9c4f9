/*
 * Fetches an image URL on a new background thread with DownLoadImageService.load, then sets the
 * result on the ImageView through a main-looper Handler, because views may only be changed on the
 * UI thread. A null or empty URL does nothing. Failures are only logged and leave the view as it
 * was.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

/**
 * 在线程中加载网络图片，显示到 ImageView。
 */
public class ImageLoadUtil {

    public static void loadImageUrL(Context context, final String url, final ImageView imageView) {
        if (url == null || url.equals("")) {
            return;
        }
        // Bound to the main looper explicitly, so callers on any thread still get the view update
        // on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = DownLoadImageService.load(url);
                    // Undecodable bytes give a null bitmap, and setImageBitmap(null) then clears
                    // the view instead of leaving the old image.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.d("ImageLoadUtil", "loadImageUrL: " + e);
                }
            }
        }).start();
    }
}
