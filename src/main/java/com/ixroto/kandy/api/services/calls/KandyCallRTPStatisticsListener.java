/*
 * Receives a call's RTP statistics together with the call they were requested for.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;

/**
 * Result of IKandyCall.getRTPStatistics.
 */
public interface KandyCallRTPStatisticsListener {

    void onRequestSucceeded(IKandyCall call, IKandyCallStatistics statistics);
}
