/*
 * Callback for one asynchronous media step; Call uses it for offers and answers.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of a media engine step: the SDP it produced, or the error.
 */
public interface WebRTCHandler {

	void onSuccess(String sdp);

	void onFail(MobileError error);
}
