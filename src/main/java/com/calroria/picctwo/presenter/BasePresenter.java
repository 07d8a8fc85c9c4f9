/*
 * Gives presenters the same process-wide instances as CommonApplication.getSystem, creating a
 * system on its first request.
 */
package com.calroria.picctwo.presenter;

import com.calroria.library.base.BaseSystem;
import com.calroria.library.base.SystemManager;

/**
 * Presenter base that hands out the systems of SystemManager.
 */
public class BasePresenter {

    public <T extends BaseSystem> T getSystem(Class<T> className) {
        return SystemManager.getInstance().getSystem(className);
    }
}
