/*
 * Lets any code holding the application reach the process-wide SystemManager; each call returns
 * the one instance of that class, creating it on first use.
 */
package com.calroria.library.baseApplication;

import android.app.Application;

import com.calroria.library.base.BaseSystem;
import com.calroria.library.base.SystemManager;

/**
 * Application base that hands out the systems of SystemManager.
 */
public class CommonApplication extends Application {

    public <T extends BaseSystem> T getSystem(Class<T> className) {
        return SystemManager.getInstance().getSystem(className);
    }
}
