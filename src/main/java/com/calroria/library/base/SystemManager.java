/*
 * Keeps one lazily made instance per system class, in creation order. initSystem must run first,
 * because getSystem hands each new system whatever mContext holds at that moment.
 */
package com.calroria.library.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one instance of each system, made and set up on first use.
 */
public class SystemManager implements ISystemManager {

    private static SystemManager mInstance;

    private Context mContext;

    /**
     * LinkedHashMap keeps creation order, so destoryAllSysrtm destroys systems in the order they
     * were first requested.
     */
    private final Map<Class<?>, BaseSystem> mSystems = new LinkedHashMap<>();

    public static synchronized SystemManager getInstance() {
        if (mInstance == null) {
            mInstance = new SystemManager();
        }
        return mInstance;
    }

    @Override
    public void initSystem(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized <T extends BaseSystem> T getSystem(Class<T> className) {
        BaseSystem system = mSystems.get(className);
        if (system == null) {
            try {
                system = className.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + className.getName(), e);
            }
            // Registered before init, so an init that asks for its own class gets this instance
            // instead of making another. That call happens on the same thread under the reentrant
            // lock.
            mSystems.put(className, system);
            system.mContext = mContext;
            system.init(mContext);
        }
        return className.cast(system);
    }

    @Override
    public void destoryAllSysrtm() {
        List<BaseSystem> systems;
        // The map is copied and cleared under the lock, and destroy runs outside it; a later
        // getSystem makes a fresh instance.
        synchronized (this) {
            systems = new ArrayList<>(mSystems.values());
            mSystems.clear();
        }
        for (BaseSystem system : systems) {
            system.destroy();
        }
    }
}
