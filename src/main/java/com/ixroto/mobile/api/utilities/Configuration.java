package com.ixroto.mobile.api.utilities;

import android.hardware.Camera;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class used to configure all configurations in library.
 * 
 *
 */
public class Configuration {
	/**
	 * Created on the first getInstance call. Every setting lives in static Config fields, so a
	 * change made here is seen by all code reading Config.
	 */
	private static Configuration instance = null;

	/**
	 * Get Instance of Configuration.
	 * @return Configuration instance
	 */
	public static Configuration getInstance() {
		// The first call builds the instance, and the constructor creates the default logger.
		// Later calls return the same object without building it again.
		if (instance == null)
			instance = new Configuration();
		return instance;
	}

	/**
	 * Constructor
	 */
	private Configuration() {
		// create default Logger
		new DefaultLogUtility();
	}

	/**
	 * Set log level.
	 * @param logLevel log level.
	 */
	public void setLogLevel(Constants.LogLevel logLevel) {
		Config.logLevel = logLevel;
	}

	/**
	 * Get log level value
	 * @return log level.
	 */
	public Constants.LogLevel getLogLevel() {
		return Config.logLevel;
	}

	/**
	 * Set list of supported call features by library.
	 * @param supportedCallFeature set supported call feature.
	 */
	public void setSupportedCallFeatures(String[] supportedCallFeature) {
		Config.supportedFeatures
				.setSupportedFeatures(supportedCallFeature);
	}

	/**
	 * Get list of supported call features.
	 * @return list of call features that supported by library.
	 */
	public String[] getSupportedCallFeatures() {
		// Builds a new array with call features first, then register features. For example, two
		// call features and one register feature give a three-element array.
		List<String> features = new ArrayList<String>();
		features.addAll(Config.supportedFeatures.getCallFeatures());
		features.addAll(Config.supportedFeatures.getRegisterFeatures());
		// The array passed in is already the right size, so toArray fills it. Changing the
		// returned array does not change Config.
		return features.toArray(new String[features.size()]);
	}
	
	/**
	 * Set user name.
	 * @param aUsername user name.
	 */
	public void setUsername(String aUsername) {
		Config.userName = aUsername;
	}

	/**
	 * Get user name.
	 * @return user name of current user using library.
	 */
	public String getUsername() {
		return Config.userName;
	}

	/**
	 * Set password for user.
	 * @param aPassword to connect as registered user.
	 */
	public void setPassword(String aPassword) {
		Config.password = aPassword;
	}

	/**
	 * Get password of user.
	 * @return user password.
	 */
	public String getPassword() {
		return Config.password;
	}

	/**
	 * Set REST server ip to establish connection using REST protocol.
	 * @param restServerIp server ip.
	 */
	public void setRestServerIp(String restServerIp) {
		Config.restServerIp = restServerIp;
	}

	/**
	 * Get REST server ip.
	 * @return server ip.
	 */
	public String getRestServerIp() {
		return Config.restServerIp;
	}

	/**
	 * Set REST server port.
	 * @param restServerPort set port number.
	 */
	public void setRestServerPort(int restServerPort) {
		// A negative port is stored as 0, so -1 becomes 0. There is no upper bound, so 70000 is
		// kept as given.
		if(restServerPort < 0){
			Config.restServerPort = 0;
		}else{
			Config.restServerPort = restServerPort;
		}		
	}

	/**
	 * Get REST server port.
	 * @return port number. 
	 */
	public int getRestServerPort() {
		return Config.restServerPort;
	}

	/**
	 * Set web socket server ip.
	 * @param aWebSocketServerIp web socket server ip address.
	 */
	public void setWebSocketServerIp(String aWebSocketServerIp) {
		Config.webSocketServerIp = aWebSocketServerIp;
	}

	/**
	 * Get Web socket server ip, falling back to the REST server ip when none is set.
	 * @return server ip.
	 */
	public String getWebSocketServerIp() {
		// The REST ip is read at call time, so a later setRestServerIp still shows here until a
		// web socket ip is set. Setting the web socket ip back to null restores the fallback.
		if (Config.webSocketServerIp != null) {
			return Config.webSocketServerIp;
		}
		return Config.restServerIp;
	}

	/**
	 * Set Web socket server port 
	 * @param aWebSocketServerPort port number.
	 */
	public void setWebSocketServerPort(int aWebSocketServerPort) {
		// Same clamp as the REST port: values below 0 become 0, and larger values pass through
		// unchanged.
		if(aWebSocketServerPort < 0){
			Config.webSocketServerPort = 0;
		}else{
			Config.webSocketServerPort = aWebSocketServerPort;
		}
	}

	/**
	 * Get Web socket server port.
	 * @return port number.
	 */
	public int getWebSocketServerPort() {
		return Config.webSocketServerPort;
	}

	/**
	 * Set preferred codecs which use for connection between applications
	 * @param codecSet
	 */
	public void setPreferredCodecSet(CodecSet codecSet) {
		Config.preferredCodecSet = codecSet;
	}

	/**
	 * Get provided codecs.
	 * @return list of provided codecs.
	 */
	public CodecSet getPreferredCodecSet() {
		return Config.preferredCodecSet;
	}

	/**
	 * Set the logger used by the library.
	 * @param logger this instance is self-defined log file generator
	 * which implements LoggingInterface.
	 */
	public void setLogger(LoggingInterface logger) {		
		// Replaces the logger for everything that reads Config.log. A null is stored as given.
		Config.log = logger;
	}	

	/**
	 * Get the instance of using log file.
	 * @return the log instance.
	 */
	public LoggingInterface getLogger() {
		return Config.log;
	}

	/**
	 * Set certificate details to get security certificate from server.
	 * @param storeType set KeyStore type that is used to store keys and certificates.
	 * @param password set password to access KeyStore.
	 * @param keyStoreFile set KeyStore to store keys and certificates.
	 * @param keyPassword set key password.
	 */
	public void setCertificateDetails(String storeType, String password,
			File keyStoreFile, String keyPassword) {
		// A new CertificateValues replaces any earlier one, so all four values are set together on
		// each call. Null arguments are kept as null.
		Config.certificateValues = new Constants.CertificateValues();
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = password;
		Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
		Config.certificateValues.KEY_PASSWORD = keyPassword;
	}

	/**
	 * Set Audit Frequency to log audit data.
	 * @param auditFrequency set audit frequency.
	 */
	public void setAuditFrequence(int auditFrequency) {
		// Stored as given with no range check, unlike the port and idle timeout setters.
		Config.auditFrequence = auditFrequency;
	}

	/**
	 * Get audit Frequency level.
	 * @return audit frequency.
	 */
	public int getAuditFrequence() {
		return Config.auditFrequence;
	}

	/**
	 * Enable audit log to be generated in log file.
	 * @param isAuditEnabled true to enable audit, false otherwise.
	 */
	public void setAuditEnabled(boolean isAuditEnabled) {
		Config.isAudit = isAuditEnabled;
	}

	/**
	 * Check whether audit enable or not.
	 * @return true if audit is enabled otherwise false.
	 */
	public boolean isAuditEnabled() {
		return Config.isAudit;
	}

	/**
	 * Set Notification mechanism for Android operating systems.
	 * @param notificationType notification type.
	 */
	public void setNotificationType(Constants.NotificationType notificationType) {
		Config.notificationType = notificationType;
	}
	
	/**
	 * Set authentication token.
	 * @param kandyToken token used to connect to library server.
	 */
	public void setKandyToken(String kandyToken) {
		Config.kandyToken = kandyToken;
	}
	
	/**
	 * Get notification type that currently using in API.
	 * @return notification type.
	 */
	public Constants.NotificationType getNotificationType() {
		return Config.notificationType;
	}

	/**
	 * Get authentication token.
	 * @return kandy token.
	 */
	public String getKandyToken() {
		return Config.kandyToken;
	}
	
	/**
	 * Set Library version. 
	 * @param version
	 */
	public void setKandyVersion(String version) {
		Config.kandyVersion = version;
	}
	/**
	 * Get library version
	 * @return version.
	 */
	public String getKandyVersion() {
		return Config.kandyVersion;
	}

	/**
	 * Choose Ice Options for multimedia communications.
	 * @param iceOption specify the ICE option.
	 */
	public void setIceOption(ICEOptions iceOption) {
		Config.iceOption = iceOption;
	}
	public ICEOptions getIceOption(){
		return Config.iceOption;
	}
	
	/**
	 * Set ICE servers' details. A null value resets to an empty ICEServers.
	 * @param iceServers
	 */
	public void setICEServers(ICEServers iceServers) {
		// Once this setter has run, getICEServers returns an ICEServers object, never null.
		if (iceServers == null) {
			Config.ICEServers = new ICEServers();
		}else{
			Config.ICEServers = iceServers;
		}
	}

	/**
	 * Get ICE servers' information.
	 * @return ice server informations.
	 */
	public ICEServers getICEServers() {
		return Config.ICEServers;
	}

	/**
	 * Set time out to resolve ICE candidate.
	 * @param iceTimeoutTime
	 */
	public void setICECollectionTimeout(int iceTimeoutTime) {
		// No range check here: zero or negative values are stored as passed.
		Config.ICECollectionTimeout = iceTimeoutTime;
	}
	
	/**
	 * Get ICE timeout time.
	 * @return
	 */
	public int getICECollectionTimeout() {
		return Config.ICECollectionTimeout;
	}

	/**
	 * Get default ICE user name.
	 * @return default ice username.
	 */
	public String getDefaultICEUsername() {
		return Config.defaultICEUsername;
	}

	/**
	 * Get default ICE Password.
	 * @return default ICe password.
	 */
	public String getDefaultICEPassword() {
		return Config.defaultICEPassword;
	}

	/**
	 * Set time out for receiving response from web socket server.
	 * Values of 0 or less fall back to 30.
	 * @param webSocketIdleTimeOut
	 */
	public void setWebSocketIdleTimeout(int webSocketIdleTimeOut) {
		// For example, 0 and -5 both store 30, while 1 is kept as 1.
		if(webSocketIdleTimeOut <= 0){
			Config.webSocketIdleTimeout = 30;
		}else{
			Config.webSocketIdleTimeout = webSocketIdleTimeOut;
		}
	}

	/**
	 * Get time out for receiving response from web socket server.
	 * @return Web socket time out.
	 */
	public int getWebSocketIdleTimeout() {
		return Config.webSocketIdleTimeout;
	}

	/**
	 * Configure secured connection (TLS) for web socket communication.
	 * Setting this flag to false disables web socket security.
	 * @param securedWSProtocol web socket protocol
	 */
	public void setSecuredWSProtocol(boolean securedWSProtocol) {
		Config.securedWSProtocol = securedWSProtocol;
	}

	/**
	 * Get secured web socket connection using with server.
	 * @return secured web socket server connection.
	 */
	public boolean getSecuredWSProtocol() {
		return Config.securedWSProtocol;
	}	

	/**
	 * Set requested http protocol connection.
	 * @param aRequestHttpProtocol
	 */
	public void setRequestHttpProtocol(boolean aRequestHttpProtocol) {
		Config.requestHttpProtocol = aRequestHttpProtocol;
	}

	/**
	 * Get support for Http protocol for REST API communication.
	 * @return http protocol for REST API.
	 */
	public boolean getRequestHttpProtocol() {
		return Config.requestHttpProtocol;
	}

	/**
	 * Get supported camera mode for video chat.
	 * @return
	 */
	public int getDefaultCameraMode() {
		return Config.defaultCameraMode;
	}
	
	/**
	 * Preset camera mode for video call.
	 * @param defaultCameraMode camera mode.
	 */
	public void setDefaultCameraMode(int defaultCameraMode) {
		Config.defaultCameraMode = defaultCameraMode;
	}

	/**
	 * Kept as a string and stored unchecked; any parsing happens wherever Config.fps is read.
	 */
	public void setFps(String fps) {
		Config.fps = fps;
	}

	public String getFps() {
		return Config.fps;
	}

	public Certificate getServerCertificate() {
		return Config.serverCertificate;
	}

	/**
	 * Set a preferred certificate for secured connection.
	 * @param aServerCertificate certificate.
	 */
	public void setServerCertificate(Certificate aServerCertificate) {
		Config.serverCertificate = aServerCertificate;
	}

	/**
	 * Set video resolution.
	 * @param videoResolution height and width of video view. Note that some device does not support
	 * your importance resolution.
	 */
	public void setVideoResolution(Camera.Size videoResolution) {
		Config.videoResolution = videoResolution;
	}

	/**
	 * Get video resolution.
	 * @return video resolution.
	 */
	public Camera.Size getVideoResolution() {
		return Config.videoResolution;
	}

	/**
	 * Set time of tone duration.
	 * @param tone_duration dtmf tone duration.
	 */
	public void setDtmfToneDuration(int tone_duration) {
		// Stored as given; this class applies no unit or range check.
		Config.dtmfToneDuration = tone_duration;
	}
	
	/**
	 * Get time tone duration.
	 * @return duration.
	 */
	public int getDtmfToneDuration() {
		return Config.dtmfToneDuration;
	}

	/**
	 * Enable DTLS for encrypting audio media data.
	 * @param dtls Enable this for encrypting audio media data.
	 */
	public void setDTLS(boolean dtls) {
		Config.DTLS = dtls;
	}
	
	/**
	 * Return true, if DTLS is enabled.
	 * @return DTLS status.
	 */
	public boolean isDTLS() {
		return Config.DTLS;
	}


	/**
	 * Get the Audio Codec configurations, includes the Audio encoding bitrate.
	 * @return Audio Codec configurations.
	 */
	public AudioCodecConfiguration getOpusConfigurations() {
		// Returns the same Config field that setAudioCodecConfigurations writes, even though the
		// names differ.
		return Config.audioCodecConfiguration;
	}
	
	/**
	 * Set the Audio Codec configurations, includes the Audio encoding bitrate.
	 * @param audioCodecConfiguration
	 */
	public void setAudioCodecConfigurations(AudioCodecConfiguration audioCodecConfiguration) {
		Config.audioCodecConfiguration = audioCodecConfiguration;
	}
	
	/**
	 * Get current Orientation mode.
	 * 
	 * @return orientationMode
	 */
	public OrientationMode getOrientationMode() {
		return Config.orientationMode;
	}
	
	
	/**
	 * Set OrientationMode.
	 *
	 * @param orientationMode
	 */
	public void setOrientationMode(OrientationMode orientationMode) {
		Config.orientationMode = orientationMode;
	}

	/**
	 * Return preferred Token-Expire time.
	 * 
	 * @return
	 */
	public int getSubscriptionExpireTime() {
		// Reads from Config.subscriptionParameters. This class offers no setter for it, so the
		// value comes from however that object was configured.
		return Config.subscriptionParameters.getExpireTime();
	}

}
