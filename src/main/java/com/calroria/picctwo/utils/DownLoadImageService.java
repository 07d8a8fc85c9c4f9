/*
 * Runnable that downloads one image URL into memory and reports the decoded bitmap. It then saves
 * the raw bytes as a timestamped .png in a PiccImage folder on external storage and reports the
 * saved path. The static load method is the shared download step, which ImageLoadUtil also uses.
 * All callbacks run on whatever thread executes run, not on the UI thread, and any exception at
 * any step ends in onDownLoadFailed.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片保存到 PiccImage 目录（在线程中运行）。
 */
public class DownLoadImageService implements Runnable {

    private static final String TAG = DownLoadImageService.class.getSimpleName();
    private Context mContext;
    private String mUrl;
    private ImageDownLoadCallBack mCallBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        mContext = context;
        mUrl = url;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        try {
            byte[] data = load(mUrl);
            // decodeByteArray returns null for bytes it cannot decode; the bitmap callback is then
            // skipped, but the bytes are still written to the file below.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                // A caller can receive this success and later onDownLoadFailed, if creating or
                // writing the file throws afterwards.
                mCallBack.onDownLoadSuccess(bitmap);
            }
            File dir = new File(Environment.getExternalStorageDirectory(), "PiccImage");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name comes from the current milliseconds, as claim_<millis>.png, so two saves in
            // the same millisecond would share a name.
            File file = new File(dir, "claim_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            // Reported only after the stream is closed, so the file is complete when the caller
            // sees the path.
            mCallBack.onDownLoadSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            Log.d(TAG, "run: " + e);
            mCallBack.onDownLoadFailed();
        }
    }

    /**
     * Package-visible and static, so other utilities in this package can reuse the download
     * without the callback flow.
     */
    static byte[] load(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and each read time out after 10 seconds and throw, which reaches the caller's
        // catch.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getInputStream throws IOException for HTTP error statuses, so error pages are never
        // returned as data.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads until read returns -1 at end of stream, growing the buffer 8 KB at a time; the
            // whole body ends up in memory.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs on both success and failure, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Success is split into two overloads: the decoded bitmap first, then the saved file's
     * absolute path.
     */
    public interface ImageDownLoadCallBack {
        void onDownLoadSuccess(String file);

        void onDownLoadSuccess(Bitmap bitmap);

        void onDownLoadFailed();
    }
}
