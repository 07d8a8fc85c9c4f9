/*
 * Groups the library's shared enums and one certificate holder. LogLevel order drives LogManager's
 * filter, and SupportedCallFeatures carries the wire name and timing of each feature announced to
 * the server.
 */
package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * Constants shared by the library and its callers.
 */
public class Constants {

	public enum LogLevel {
		/**
		 * Order matters: LogManager compares ordinals, so TRACE is the most verbose and ERROR the
		 * least.
		 */
		TRACE, INFO, WARNING, ERROR
	}

	public enum LoginType {
		REGISTERED, ANONYMOUS
	}

	public enum NotificationType {
		WEBSOCKET, GCM
	}

	/**
	 * Features announced to the server. A register feature goes with the registration, the
	 * others go with each call start (see Config.supportedFeatures).
	 */
	public enum SupportedCallFeatures {
		/**
		 * RINGING_FEEDBACK is a register feature, and REPLACES goes with each call start.
		 */
		RINGING_FEEDBACK("ringingFeedback", true), REPLACES("replaces", false);

		private final String name;
		private final boolean registerFeature;

		SupportedCallFeatures(String name, boolean registerFeature) {
			this.name = name;
			this.registerFeature = registerFeature;
		}

		public boolean isRegisterFeature() {
			return registerFeature;
		}

		@Override
		public String toString() {
			// Returns the wire name, for example "ringingFeedback", not the constant's name.
			return name;
		}
	}

	/**
	 * Keys of CallInterface.addPropertyChangeListener.
	 */
	public enum ChangeListenerKey {
		CALL_STATE, MUTE, MEDIA_ATTRIBUTES
	}

	/**
	 * Mutable public fields with no checks; every field starts null until the caller fills it.
	 */
	public static class CertificateValues {
		public String STORE_TYPE;
		public String STORE_PASSWORD;
		public File KEY_STORE_FILE;
		public String KEY_PASSWORD;
	}
}
