/*
 * Base for systems: SystemManager sets mContext to the application context, then calls init once;
 * destroy releases what init acquired.
 */
package com.calroria.library.base;

import android.content.Context;

/**
 * A system that SystemManager makes once per class: set up with the application context on first
 * use, torn down by destoryAllSysrtm.
 */
public abstract class BaseSystem {

    protected Context mContext;

    public abstract void init(Context context);

    public abstract void destroy();
}
