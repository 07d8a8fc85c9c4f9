/*
 * Application entry point. On process start it stores itself in a static field and initialises the
 * toast and preference helpers. It then initialises the system manager and looks up each app
 * system through getSystem, calling start only on the log helper.
 */
package com.calroria.picctwo.application;

import com.calroria.library.base.SystemManager;
import com.calroria.library.baseApplication.CommonApplication;
import com.calroria.picctwo.system.SystemBaiduLocation;
import com.calroria.picctwo.system.SystemChat;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.system.SystemLogHelper;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.utils.ToastUtils;

public class MainApplication extends CommonApplication {

    public static MainApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        //工具类初始化
        ToastUtils.init(this);
        PreferenceUtils.init(this);

        // Runs before every getSystem call below, so each lookup happens after the manager has its
        // Context.
        SystemManager.getInstance().initSystem(this);

        //获取Kandy服务
        getSystem(SystemKandy.class);

        getSystem(SystemChat.class);

        getSystem(SystemLogHelper.class).start();

        //百度定位。
        getSystem(SystemBaiduLocation.class);
    }
}
