/*
 * Offers four ways to start a call: video on or off, or audio only, each optionally with extra
 * call headers as name-value pairs.
 */
package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * A call started locally, established with or without video.
 */
public interface OutgoingCallInterface extends CallInterface {

	void establishCall(boolean isVideo);

	void establishCall(boolean isVideo, Map<String, String> callHeaders);

	void establishAudioCall();

	void establishAudioCall(Map<String, String> callHeaders);
}
