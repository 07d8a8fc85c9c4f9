/*
 * Contract for a manager that starts every system with a Context and tears them down.
 */
package com.calroria.library.base;

import android.content.Context;

public interface ISystemManager {

    public void initSystem(Context context);

    public void destoryAllSysrtm();

}
