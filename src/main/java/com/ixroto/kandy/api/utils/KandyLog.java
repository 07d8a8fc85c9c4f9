/*
 * Static helpers that pass Kandy's messages to the mobile SDK's LogManager. The private
 * constructor stops instantiation. d logs at TRACE, w at WARNING and e at ERROR.
 */
package com.ixroto.kandy.api.utils;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Kandy's log, written through the mobile SDK's LogManager.
 */
public final class KandyLog {

    private KandyLog() {
    }

    public static void d(String tag, String msg) {
        LogManager.log(Constants.LogLevel.TRACE, tag, msg);
    }

    public static void w(String tag, String msg) {
        LogManager.log(Constants.LogLevel.WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        LogManager.log(Constants.LogLevel.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        // Only the throwable's string form is appended to the message; its stack trace is not
        // logged.
        LogManager.log(Constants.LogLevel.ERROR, tag, msg + " " + t);
    }
}
