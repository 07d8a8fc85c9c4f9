/*
 * Wraps one mobile SDK call and keeps the Kandy view of it: a state mapped from mobile states,
 * start and end times, termination reason, video views and the last statistics. An asynchronous
 * request stores its listener in mPending under an operation key before the mobile call is driven.
 * Its result arrives later through answer() with the same key, which removes and notifies that
 * listener. State must be fed in through onStateChanged, and onRinging for incoming calls, because
 * the duration, missed-call and hold queries read only what those methods recorded.
 */
package com.ixroto.kandy.internal.services.calls;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.engine.settings.provider.SettingsProvider;
import com.ixroto.kandy.internal.services.calls.records.CallActivityRecord;
import com.ixroto.kandy.internal.services.calls.records.CallType;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An IKandyCall over a mobile SDK call. Requests go to the mobile call; their results come back
 * from KandyCallService (the call's CallApplicationListener) through answer().
 */
public class KandyCall implements IKandyCall {

    /**
     * Operation keys into mPending; answer() must be given the same string the request used. One
     * key holds at most one listener, so a second request of the same kind made before the first
     * is answered replaces the earlier listener.
     */
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String IGNORE = "ignore";
    public static final String MUTE = "mute";
    public static final String UNMUTE = "unmute";
    public static final String HOLD = "hold";
    public static final String UNHOLD = "unhold";
    public static final String HANGUP = "hangup";
    public static final String TRANSFER = "transfer";
    public static final String VIDEO_START = "videoStart";
    public static final String VIDEO_STOP = "videoStop";

    protected final CallInterface mCall;
    /**
     * Read once from the mobile call at construction and never updated, unlike isSendingVideo,
     * which asks the call each time.
     */
    protected boolean mStartedWithVideo;
    /**
     * Maps each operation key to the listener still waiting for its result. Entries leave only
     * through answer().
     */
    private final Map<String, KandyCallResponseListener> mPending = new HashMap<String, KandyCallResponseListener>();
    private KandyView mLocalVideoView;
    private KandyView mRemoteVideoView;
    /**
     * mCallState is the Kandy state. mMobileState keeps the finer mobile state, because Kandy's
     * ON_HOLD covers three mobile states that the hold queries must tell apart.
     */
    private KandyCallState mCallState = KandyCallState.INITIAL;
    private CallState.Type mMobileState = CallState.Type.INITIAL;
    private KandyCallTerminationReason mTerminationReason;
    /**
     * Both stay null until the call first talks or ends, and they drive the duration and
     * missed-call checks.
     */
    private Date mStartTime;
    private Date mEndTime;
    private IKandyCallStatistics mStatistics;

    public KandyCall(CallInterface call) {
        mCall = call;
        mStartedWithVideo = call.isVideoEnabled();
    }

    /**
     * The Kandy state of a mobile call state.
     */
    public static KandyCallState toKandyCallState(CallState.Type type) {
        // Several mobile states fold into one Kandy state; for example, REMOTELY_HELD and
        // ON_DOUBLE_HOLD both give ON_HOLD. Any state not listed, INITIAL included, gives INITIAL.
        switch (type) {
            case DIALING:
            case SESSION_PROGRESS:
                return KandyCallState.DIALING;
            case RINGING:
            case ANSWERING:
                return KandyCallState.RINGING;
            case IN_CALL:
            case JOINING:
                return KandyCallState.TALKING;
            case ON_HOLD:
            case REMOTELY_HELD:
            case ON_DOUBLE_HOLD:
                return KandyCallState.ON_HOLD;
            case ENDED:
                return KandyCallState.TERMINATED;
            default:
                return KandyCallState.INITIAL;
        }
    }

    /**
     * Takes the mobile call's new state: the start time on first talking, the end time and the
     * termination reason on the end.
     */
    public KandyCallState onStateChanged(CallState state) {
        // Both the fine and the mapped state are replaced on every change, so after ENDED both
        // read as ended.
        mMobileState = state.getType();
        mCallState = toKandyCallState(state.getType());
        // Only the first TALKING sets the start time, so returning from hold to IN_CALL does not
        // restart the duration.
        if (mCallState == KandyCallState.TALKING && mStartTime == null) {
            mStartTime = new Date();
        } else if (mCallState == KandyCallState.TERMINATED) {
            mEndTime = new Date();
            mTerminationReason = new KandyCallTerminationReason(state.getStatusCode(), state.getReason());
        }
        return mCallState;
    }

    /**
     * An incoming call rings here once the caller was told so; false if it is past that.
     */
    public boolean onRinging() {
        // Guards against a ringing notice that comes after the call has moved on pulling the state
        // back. The next onStateChanged replaces RINGING anyway.
        if (mCallState != KandyCallState.INITIAL) {
            return false;
        }
        mCallState = KandyCallState.RINGING;
        return true;
    }

    /**
     * Tells the listener of a request its result (error null on success).
     */
    public void answer(String operation, MobileError error) {
        // Removing the entry means each listener hears at most one result. An unknown key, or a
        // request made with a null listener, ends here silently.
        KandyCallResponseListener listener = mPending.remove(operation);
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onRequestSucceeded(this);
        } else {
            listener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
        }
    }

    public boolean hasPendingRequests() {
        return !mPending.isEmpty();
    }

    /**
     * Must run before the mobile call is driven, so the listener is in place before any result for
     * it can come back through answer(). A null listener stores nothing, so that request's result
     * reaches no one.
     */
    void request(String operation, KandyCallResponseListener listener) {
        if (listener != null) {
            mPending.put(operation, listener);
        }
    }

    /**
     * Adapts a mobile ProcessListener to a KandyResponseListener and tolerates null. These results
     * go straight to the listener, never through mPending.
     */
    private ProcessListener toProcessListener(final KandyResponseListener listener) {
        return new ProcessListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onFail(MobileError error) {
                if (listener != null) {
                    listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }

    @Override
    public void switchCamera(KandyCameraInfo cameraInfo, Camera.Size cameraSize, KandyResponseListener listener) {
        // A null size falls back to the video resolution in the mobile SDK configuration.
        mCall.setCaptureDevice(cameraInfo.toValue(), cameraSize != null ? cameraSize
                : SettingsProvider.getInstance().getConfigurationHolder().getConfiguration().getVideoResolution(),
                toProcessListener(listener));
    }

    @Override
    public void switchCamera(Intent androidCameraIntent, KandyResponseListener listener) {
        mCall.setCaptureDevice(androidCameraIntent, toProcessListener(listener));
    }

    @Override
    public void sendDTMF(char dtmf) {
        mCall.sendDTMF(dtmf);
    }

    @Override
    public void mute(KandyCallResponseListener listener) {
        request(MUTE, listener);
        mCall.mute();
    }

    @Override
    public void unmute(KandyCallResponseListener listener) {
        request(UNMUTE, listener);
        mCall.unMute();
    }

    @Override
    public void hangup(KandyCallResponseListener listener) {
        // If endCall throws, the failure is answered at once with the exception's code and
        // message, so the listener is not left waiting.
        request(HANGUP, listener);
        try {
            mCall.endCall();
        } catch (MobileException e) {
            answer(HANGUP, new MobileError(e.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void transfer(String destination, KandyCallResponseListener listener) {
        request(TRANSFER, listener);
        // The destination is normalized the same way remote records are before the mobile call
        // gets it.
        mCall.transferCall(KandyRecord.normalize(destination));
    }

    @Override
    public boolean isOnHold() {
        // ON_DOUBLE_HOLD counts as held both here and in isOtherParticipantOnHold, since both
        // sides hold. REMOTELY_HELD counts only there.
        return mMobileState == CallState.Type.ON_HOLD || mMobileState == CallState.Type.ON_DOUBLE_HOLD;
    }

    @Override
    public void hold(KandyCallResponseListener listener) {
        request(HOLD, listener);
        mCall.holdCall();
    }

    @Override
    public void unhold(KandyCallResponseListener listener) {
        request(UNHOLD, listener);
        mCall.unHoldCall();
    }

    @Override
    public boolean isMute() {
        return mCall.isMute();
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        return mMobileState == CallState.Type.REMOTELY_HELD || mMobileState == CallState.Type.ON_DOUBLE_HOLD;
    }

    @Override
    public boolean isIncomingCall() {
        // The direction comes from the mobile call's type, not from any recorded state.
        return mCall instanceof IncomingCallInterface;
    }

    @Override
    public boolean isMissedCall() {
        // A missed call is incoming, ended and never talked; a null mStartTime shows that no
        // TALKING state was ever recorded.
        return isIncomingCall() && mCallState == KandyCallState.TERMINATED && mStartTime == null;
    }

    @Override
    public void setRemoteVideoView(KandyView videoView) {
        // The view is kept here for the getter and also handed to the mobile call. The local view
        // setter below works the same way.
        mRemoteVideoView = videoView;
        mCall.setRemoteVideoView(videoView);
    }

    @Override
    public KandyView getRemoteVideoView() {
        return mRemoteVideoView;
    }

    @Override
    public void setLocalVideoView(KandyView videoView) {
        mLocalVideoView = videoView;
        mCall.setLocalVideoView(videoView);
    }

    @Override
    public KandyView getLocalVideoView() {
        return mLocalVideoView;
    }

    @Override
    public KandyCallState getCallState() {
        return mCallState;
    }

    private String getRemoteAddress() {
        // For an incoming call the remote side is the caller; otherwise it is the callee address.
        return isIncomingCall() ? mCall.getCallerAddress() : mCall.getCalleeAddress();
    }

    /**
     * The other party of the call (for an incoming call, its caller); null when its address is not
     * a user@domain.
     */
    @Override
    public KandyRecord getCallee() {
        try {
            // When the KandyRecord constructor rejects the normalized address by throwing, the
            // exception becomes a null result.
            return new KandyRecord(KandyRecord.normalize(getRemoteAddress()));
        } catch (KandyIllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean hasSameRemoteRecord(String remoteRecord) {
        String remote = KandyRecord.normalize(getRemoteAddress());
        // Compares both normalized forms without regard to case. The result is false when the
        // call's own remote address normalizes to null.
        return remote != null && remote.equalsIgnoreCase(KandyRecord.normalize(remoteRecord));
    }

    @Override
    public String getCallId() {
        return mCall.getCallId();
    }

    /**
     * From the first talking to the end (or now); 0 if the call never talked.
     */
    @Override
    public long getDuration() {
        if (mStartTime == null) {
            return 0;
        }
        // While the call is live the end is now, so the value keeps growing between calls. For
        // example, a start at 1000 ms and an end at 91000 ms give 90000 ms.
        return (mEndTime != null ? mEndTime.getTime() : System.currentTimeMillis()) - mStartTime.getTime();
    }

    @Override
    public String getDurationString() {
        // Counts whole seconds, truncated. For example, 3725000 ms is 3725 s, printed as 01:02:05.
        // Hours do not wrap, so 100 hours shows three digits, and Locale.US keeps the digits
        // ASCII.
        long seconds = getDuration() / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public CallType getCallType() {
        // Missed is checked first, because a missed call is also an incoming one.
        return isMissedCall() ? CallType.MISSED_CALL : isIncomingCall() ? CallType.INCOMING_CALL : CallType.OUTGOING_CALL;
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return mStartedWithVideo;
    }

    @Override
    public boolean isVideoCall() {
        return isSendingVideo() || isReceivingVideo();
    }

    @Override
    public boolean isReceivingVideo() {
        return mCall.canReceiveVideo();
    }

    @Override
    public boolean isSendingVideo() {
        return mCall.isVideoEnabled();
    }

    @Override
    public boolean isAudioOnlyCall() {
        // True only when video flows in neither direction.
        return !isVideoCall();
    }

    @Override
    public boolean canReceiveVideo() {
        return mCall.canReceiveVideo();
    }

    @Override
    public void changeVideoResolution(int w, int h) {
        mCall.changeVideoResolution(w, h);
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener listener) {
        request(VIDEO_START, listener);
        mCall.videoStart();
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener listener) {
        request(VIDEO_STOP, listener);
        mCall.videoStop();
    }

    @Override
    public CallActivityRecord getCallActivityRecord() {
        // A snapshot: the duration is computed now, so a record taken mid-call holds only the
        // duration so far.
        return new CallActivityRecord(getCallId(), getCallType(), getRemoteAddress(), mStartTime, getDuration());
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    @Override
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * The gateway the call runs through.
     */
    @Override
    public String getVia() {
        // Read from configuration on every call, so it follows later configuration changes rather
        // than the value at call start.
        return SettingsProvider.getInstance().getConfigurationHolder().getConfiguration().getRestServerIp();
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return mTerminationReason;
    }

    @Override
    public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {
        // Each received set replaces mStatistics before the listener hears of it, so
        // getQualityCallStatistics returns the latest set.
        mCall.getRTPStatistics(new RTPStatisticsHandler() {
            @Override
            public void onRTPStatisticsReceived(final JSONObject statistics) {
                mStatistics = new IKandyCallStatistics() {
                    @Override
                    public JSONObject getStatistics() {
                        return statistics;
                    }
                };
                listener.onRequestSucceeded(KandyCall.this, mStatistics);
            }
        });
    }

    /**
     * The statistics last got through getRTPStatistics, null before.
     */
    @Override
    public IKandyCallStatistics getQualityCallStatistics() {
        return mStatistics;
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        // Converts the mobile call's active camera number through KandyCameraInfo.fromInt.
        return KandyCameraInfo.fromInt(mCall.getActiveCamera());
    }
}
