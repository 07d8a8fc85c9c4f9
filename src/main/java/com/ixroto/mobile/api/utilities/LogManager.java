/*
 * Filters log lines by Config's level and forwards the rest to Config's logger, doing nothing when
 * no logger is set.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;

/**
 * Writes library logs to the configured logger.
 */
public class LogManager {

	/**
	 * Logs when the level reaches Config.logLevel and a logger is set.
	 */
	public static void log(Constants.LogLevel level, String tag, String message) {
		LoggingInterface logger = Config.log;
		// With Config.logLevel at WARNING, INFO (ordinal 1) is below WARNING (2) and dropped,
		// while ERROR passes.
		if (logger != null && level.ordinal() >= Config.logLevel.ordinal()) {
			logger.log(level, tag, message);
		}
	}
}
