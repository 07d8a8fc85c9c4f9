/*
 * The sink LogManager calls once a line has passed the level filter.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Logger contract given to Configuration.setLogger.
 */
public interface LoggingInterface {
	void log(Constants.LogLevel level, String tag, String message);
}
