/*
 * Gathers helpers that need the current screen. It follows the resumed activity through
 * application lifecycle callbacks and keeps at most one dialog open. It also saves screenshots and
 * video frames as PNG, toggles the torch and reads files as Base64. init and destroy pair the
 * lifecycle registration, so screenShot only works once some activity has resumed after init.
 */
package com.calroria.picctwo.system;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.calroria.library.base.BaseSystem;
import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.application.Constant;
import com.calroria.picctwo.moudle.ReportPay;
import com.calroria.picctwo.utils.KExtUtil;
import com.calroria.picctwo.view.activity.BaseActivity;
import com.calroria.picctwo.widget.EndEvidenceDialog;
import com.calroria.picctwo.widget.ShowPaySumDialog;
import com.ixroto.mobile.core.WebRTC.view.VideoRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 公共功能：权限、弹框、截图、手电筒、退出。
 */
public class SystemCommon extends BaseSystem {

    private static final String TAG = SystemCommon.class.getSimpleName();
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The one dialog opened through showDialog; each new dialog dismisses and replaces it.
     */
    private Dialog mDialog;
    /**
     * Last resumed activity. It stays set while paused or stopped and is cleared only when that
     * same activity is destroyed.
     */
    private Activity mTopActivity;

    /**
     * Relies on the context being the Application, as SystemManager passes the application
     * context; from here on mLifecycle tracks the top activity.
     */
    @Override
    public void init(Context context) {
        ((Application) context).registerActivityLifecycleCallbacks(mLifecycle);
    }

    /**
     * Unregisters through mContext, the same context init received, and closes any open dialog.
     */
    @Override
    public void destroy() {
        ((Application) mContext).unregisterActivityLifecycleCallbacks(mLifecycle);
        dissToastDialog();
    }

    public void verifyStoragePermissions(Activity activity) {
        // Only write permission is checked, but both storage permissions are requested. The answer
        // arrives in the activity's onRequestPermissionsResult with the request code
        // Constant.PermissionMode.WRITE_EXTERNAL_STORAGE.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, Constant.PermissionMode.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void showPaySumDilog(Activity activity, List<ReportPay> reportPays, ShowPaySumDialog.onDialogListenerCallBack callBack) {
        ShowPaySumDialog dialog = new ShowPaySumDialog(activity, reportPays);
        dialog.setOnDialogButtonClickListener(callBack);
        showDialog(dialog);
    }

    public void ShowEndEvidenceDialog(Activity activity, EndEvidenceDialog.onCommDilogCallBack callBack) {
        EndEvidenceDialog dialog = new EndEvidenceDialog(activity);
        dialog.setOnCommDilogCallBack(callBack);
        showDialog(dialog);
    }

    private void showDialog(Dialog dialog) {
        // Closing the previous dialog first keeps mDialog the only one on screen, so
        // dissToastDialog can always reach it.
        dissToastDialog();
        mDialog = dialog;
        dialog.show();
    }

    public void dissToastDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 取视频渲染的最后一帧存为 PNG
     */
    public void screenShotFromSurfaceView(VideoRenderer renderer, KExtUtil.ScreenShotCallback callback) {
        // A null renderer or a missing frame gives shotFail. The file name carries the current
        // time in milliseconds, so each shot gets its own file in the cache directory.
        Bitmap frame = renderer == null ? null : renderer.getLastFrame();
        File file = new File(mContext.getCacheDir(), "shot_" + System.currentTimeMillis() + ".png");
        if (frame == null || !saveBitmap(frame, file.getAbsolutePath())) {
            callback.shotFail();
            return;
        }
        // On success the callback receives the Bitmap first and then the saved file path, through
        // two overloads.
        callback.shotSuccess(frame);
        callback.shotSuccess(file.getAbsolutePath());
    }

    /**
     * 当前界面截图，按 width x height 存到 path
     */
    public void screenShot(int width, int height, String path, ShotScreentCallBack callBack) {
        // Nothing is reported when no activity has resumed or when saving fails.
        if (mTopActivity == null) {
            return;
        }
        View view = mTopActivity.getWindow().getDecorView();
        // The bitmap has the requested size, not the view's. The decor view draws from the
        // top-left corner, so a larger bitmap keeps transparent margins and a smaller one crops
        // the view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (saveBitmap(bitmap, path)) {
            callBack.shotscrren(path);
        }
    }

    private boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 has no effect on lossless PNG. compress returns false when encoding
            // fails, and both that and an IOException make this return false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "saveBitmap: " + e);
            return false;
        }
    }

    /**
     * 前置摄像头在用时，点亮后置摄像头的手电筒。
     */
    public void lightSwitch(boolean isOff) {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first back-facing camera found and stops there. isOff true turns its torch
            // off and false turns it on; a device without such a camera is left unchanged.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    manager.setTorchMode(id, !isOff);
                    return;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "lightSwitch: " + e);
        }
    }

    public String imgToBase64(String path) {
        File file = new File(path);
        // The array is sized from the file length. A missing file reports length 0, then fails to
        // open, and the method returns "".
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Log.d(TAG, "imgToBase64: " + e);
            return "";
        }
        // NO_WRAP leaves out line breaks, so every 3 bytes give exactly 4 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getScreenHigh(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 释放所有系统，关闭所有界面
     */
    public void exitApp() {
        // Destroys every registered system, this one included, before BaseActivity.finishAll runs.
        SystemManager.getInstance().destoryAllSysrtm();
        BaseActivity.finishAll();
    }

    private Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mTopActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears the field, so destroying an older activity in the
            // background keeps the current one.
            if (mTopActivity == activity) {
                mTopActivity = null;
            }
        }
    };

    public interface onRequestCallBack {
        void onSuccess();

        void onFail(String msg);
    }

    public interface ShotScreentCallBack {
        void shotscrren(String path);
    }
}
