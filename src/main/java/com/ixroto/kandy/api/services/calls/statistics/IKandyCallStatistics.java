/*
 * Gives a call's RTP statistics as a JSON object.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import org.json.JSONObject;

/**
 * The RTP statistics of a call, as the media engine reports them.
 */
public interface IKandyCallStatistics {

    JSONObject getStatistics();
}
