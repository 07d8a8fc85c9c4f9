/*
 * Shared activity base. onCreate records the activity in a static list, calls the isFullScreen
 * hook, then sets either the subclass layout under a TitleBar in a vertical LinearLayout or the
 * layout alone. It then calls initView and initEvent in that order, so subclasses find views first
 * and wire them second. onDestroy removes the activity again, which lets finishAll close every
 * open screen.
 */
package com.calroria.picctwo.view.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calroria.library.base.BaseSystem;
import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity base: full screen hook, layout under a title bar, then initView and initEvent.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Live activities, added in onCreate and removed in onDestroy; it is an unsynchronized list,
     * so it is only touched from lifecycle calls and finishAll.
     */
    private static final List<Activity> mActivities = new ArrayList<>();

    private TitleBar mTitleBar;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivities.add(this);
        // Runs before setContentView, so window changes made by an override take effect before
        // content is attached.
        isFullScreen();
        if (isNeedTitleBar()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            mTitleBar = new TitleBar(this);
            root.addView(mTitleBar);
            // attachToRoot is true, so the subclass layout's views go into root directly below the
            // title bar.
            LayoutInflater.from(this).inflate(getLayoutId(), root, true);
            setContentView(root);
        } else {
            setContentView(getLayoutId());
        }
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivities.remove(this);
    }

    /**
     * 关闭所有打开的界面
     */
    public static void finishAll() {
        // Iterates over a copy, because each finished activity later removes itself from the list
        // in onDestroy.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    public void isFullScreen() {
    }

    protected boolean isNeedTitleBar() {
        return true;
    }

    public void initView() {
    }

    public void initEvent() {
    }

    /**
     * Null when the subclass returned false from isNeedTitleBar.
     */
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public <T extends View> T findViewByIds(int id) {
        // The generic return is an unchecked cast, so asking for the wrong view type fails with
        // ClassCastException at the caller's assignment.
        return findViewById(id);
    }

    /**
     * 没有权限时申请，返回true；已有权限返回false
     */
    public boolean isNeedPermissions(String permission, int requestCode) {
        // Below API 23, permissions are granted at install, so this returns false. Otherwise the
        // result arrives later in onRequestPermissionsResult with the same requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
            return true;
        }
        return false;
    }

    public boolean isHUAWER() {
        // Compares Build.MANUFACTURER to "HUAWEI", ignoring case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public <T extends BaseSystem> T getSystem(Class<T> className) {
        return SystemManager.getInstance().getSystem(className);
    }
}
