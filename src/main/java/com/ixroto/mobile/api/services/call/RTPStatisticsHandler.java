/*
 * Single-method callback that hands over the call's RTP statistics as one JSON object.
 */
package com.ixroto.mobile.api.services.call;

import org.json.JSONObject;

/**
 * Result of CallInterface.getRTPStatistics.
 */
public interface RTPStatisticsHandler {

	void onRTPStatisticsReceived(JSONObject statistics);
}
