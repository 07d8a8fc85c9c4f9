/*
 * Posts work to the main looper; since tasks and callbacks share one Handler, everything runs on
 * the main thread in the order it was posted.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a call's tasks and its application callbacks, in order, on the main thread.
 */
public class ThreadDispatcher {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void dispatchTask(Runnable task) {
		handler.post(task);
	}

	public void dispatchCallback(Runnable callback) {
		handler.post(callback);
	}

	/**
	 * Same as dispatchCallback; call names the call the callback reports on.
	 */
	public void dispatchCallback(Runnable callback, Call call) {
		handler.post(callback);
	}
}
