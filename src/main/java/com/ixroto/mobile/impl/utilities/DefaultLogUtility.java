/*
 * Sends log calls to android.util.Log at the matching priority, and building an instance makes it
 * the shared Config.log logger.
 */
package com.ixroto.mobile.impl.utilities;

import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

/**
 * Default logger: android.util.Log. Creating it installs it as Config.log.
 */
public class DefaultLogUtility implements LoggingInterface {

	public DefaultLogUtility() {
		// Every construction replaces Config.log, so the last instance built is the one used.
		Config.log = this;
	}

	@Override
	public void log(Constants.LogLevel level, String tag, String message) {
		switch (level) {
		case TRACE:
			Log.d(tag, message);
			break;
		case INFO:
			Log.i(tag, message);
			break;
		case WARNING:
			Log.w(tag, message);
			break;
		default:
			Log.e(tag, message);
		}
	}
}
