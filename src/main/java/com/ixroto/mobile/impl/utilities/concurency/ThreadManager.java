/*
 * Posts Runnables to the main looper's queue through a lazily created, synchronized singleton;
 * dispatchToApp returns at once, before the work has run.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the application's main thread.
 */
public class ThreadManager {
	private static ThreadManager instance;
	public static synchronized ThreadManager getInstance() {
		if (instance == null)
			instance = new ThreadManager();
		return instance;
	}

	public void dispatchToApp(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
