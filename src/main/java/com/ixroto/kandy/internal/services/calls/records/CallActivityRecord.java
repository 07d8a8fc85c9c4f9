/*
 * Immutable record of one call's id, type, remote uri, start time and duration, set once in the
 * constructor and only read through getters.
 */
package com.ixroto.kandy.internal.services.calls.records;

import java.util.Date;

/**
 * What a call was: its id, type, remote party, start and duration.
 */
public class CallActivityRecord {

    private final String mCallId;
    private final CallType mCallType;
    private final String mRemoteUri;
    /**
     * The start Date is kept and returned as the same object, so a caller that changes it through
     * getStartTime changes the record too.
     */
    private final Date mStartTime;
    private final long mDuration;

    public CallActivityRecord(String callId, CallType callType, String remoteUri, Date startTime, long duration) {
        mCallId = callId;
        mCallType = callType;
        mRemoteUri = remoteUri;
        mStartTime = startTime;
        mDuration = duration;
    }

    public String getCallId() {
        return mCallId;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }
}
