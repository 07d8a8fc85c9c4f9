/*
 * Static settings with defaults, read directly by registration, the notification channel and
 * adapter selection. getUrlPrefix and getBaseUrl build the start of every REST url from them.
 * SupportedFeatures splits the configured feature names by where they are sent.
 */
package com.ixroto.mobile.impl.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.AudioCodecConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Library settings. Configuration writes them, the library reads them.
 */
public class Config {

	public static Constants.LogLevel logLevel = Constants.LogLevel.INFO;
	public static LoggingInterface log;

	public static String userName;
	public static String password;
	public static Constants.LoginType loginType = Constants.LoginType.REGISTERED;
	/**
	 * A non-empty token selects the request adapter, and any non-null token is appended to the
	 * registration url as key.
	 */
	public static String kandyToken;
	public static String kandyVersion = "1.2";

	public static String restServerIp;
	/** 0 means the protocol's default port, and no port is written in the url. */
	public static int restServerPort = 0;
	public static String webSocketServerIp;
	/**
	 * Same rule as restServerPort: 0 leaves the port out of the web socket url.
	 */
	public static int webSocketServerPort = 0;
	/**
	 * Seconds, passed to the socket client's connection lost timeout.
	 */
	public static int webSocketIdleTimeout = 30;
	public static boolean securedWSProtocol = true;
	/** true: REST over http://, false: https://. */
	public static boolean requestHttpProtocol = false;

	public static Constants.NotificationType notificationType = Constants.NotificationType.WEBSOCKET;
	/**
	 * Written from the registration reply and cleared after a confirmed unregistration.
	 */
	public static String notificationChannelID;
	public static SupportedFeatures supportedFeatures = new SupportedFeatures();
	public static SubscriptionParameters subscriptionParameters = new SubscriptionParameters();

	/** Seconds between two audits of an established call. */
	public static int auditFrequence = 30;
	public static boolean isAudit = false;

	public static ICEOptions iceOption = ICEOptions.ICE_VANILLA;
	public static ICEServers ICEServers = new ICEServers();
	public static int ICECollectionTimeout = 3;
	public static String defaultICEUsername = "";
	public static String defaultICEPassword = "";

	public static CodecSet preferredCodecSet;
	public static AudioCodecConfiguration audioCodecConfiguration = new AudioCodecConfiguration();
	public static OrientationMode orientationMode = OrientationMode.CAMERA_ORIENTATION_USES_DEVICE;
	public static Constants.CertificateValues certificateValues;
	public static Certificate serverCertificate;
	public static int defaultCameraMode = Camera.CameraInfo.CAMERA_FACING_BACK;
	public static String fps = "15";
	public static Camera.Size videoResolution;
	public static int dtmfToneDuration = 100;
	public static boolean DTLS = false;

	public static String getUrlPrefix() {
		return requestHttpProtocol ? "http://" : "https://";
	}

	/**
	 * REST server ip and port ("ip:port"), the ip alone when the port is 0.
	 */
	public static String getBaseUrl() {
		// For example, ip s and port 8443 give s:8443, while port 0 gives s.
		return restServerPort == 0 ? restServerIp : restServerIp + ":" + restServerPort;
	}

	/**
	 * The supported features, split into call features (sent with a call start) and register
	 * features (sent with the registration).
	 */
	public static class SupportedFeatures {
		private List<String> callFeatures = new ArrayList<String>();
		private List<String> registerFeatures = new ArrayList<String>();

		public void setSupportedFeatures(String[] features) {
			// New lists replace the old ones, so lists obtained earlier from the getters keep
			// their previous content.
			callFeatures = new ArrayList<String>();
			registerFeatures = new ArrayList<String>();
			// A null array leaves both lists empty.
			if (features == null)
				return;
			for (String feature : features) {
				// A name that matches no SupportedCallFeatures value, or matches one whose
				// isRegisterFeature is false, goes to the call list; a register feature name goes
				// only to registerFeatures.
				if (isRegisterFeature(feature)) {
					registerFeatures.add(feature);
				} else {
					callFeatures.add(feature);
				}
			}
		}

		private boolean isRegisterFeature(String feature) {
			for (Constants.SupportedCallFeatures f : Constants.SupportedCallFeatures.values()) {
				// Matching is by exact toString text, so any difference in case or spacing puts a
				// name in the call list.
				if (f.isRegisterFeature() && f.toString().equals(feature))
					return true;
			}
			return false;
		}

		public List<String> getCallFeatures() {
			return callFeatures;
		}

		public List<String> getRegisterFeatures() {
			return registerFeatures;
		}
	}

	public static class SubscriptionParameters {
		/** Seconds the registration lasts. */
		private int expireTime = 3600;

		public int getExpireTime() {
			return expireTime;
		}
	}
}
