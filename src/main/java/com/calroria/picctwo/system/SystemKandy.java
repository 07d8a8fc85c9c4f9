/*
 * Wraps the Kandy SDK for one video call with an agent. It logs in, decides whether to take
 * incoming calls and drives the current call. Call state and network changes go to a single
 * KandyCallListener on the main thread. SDK callbacks update mCurrentCall at once and post the
 * listener call through mHandler; the posted code re-checks the listener, the flags and the call,
 * since they may change before it runs. Incoming calls are taken only while mIsFinshVideo is false
 * and a listener is set. Phone state broadcasts are re-sent as app broadcasts.
 */
package com.calroria.picctwo.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calroria.library.base.BaseSystem;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.d.reachability.NetworkChangeListener;
import com.ixroto.kandy.d.reachability.Reachability;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * Kandy 登录、坐席来电和通话控制；网络变化与通话状态转给 KandyCallListener。
 */
public class SystemKandy extends BaseSystem {

    private static final String TAG = SystemKandy.class.getSimpleName();

    /**
     * 视频界面未打开（或已关闭）时为true：此时来电被拒接，监听不再回调。
     */
    public boolean mIsFinshVideo = true;
    /**
     * 本地摄像头重新打开后为true。
     */
    public boolean mIsCamerShow = false;
    /**
     * 坐席的通话，SystemChat 向其对端发控制消息。
     */
    public IKandyCall mAgentCall;
    /**
     * The call every control acts on. It is set when an incoming call is taken and cleared when
     * that call reaches TERMINATED, so it is null between calls.
     */
    private IKandyCall mCurrentCall;
    private KandyCallListener mListener;
    /**
     * Every KandyCallListener call goes through this handler, so the listener always runs on the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
        // Kandy is initialized with the stored host before listeners are registered on its
        // services.
        Kandy.initialize(context, PreferenceUtils.getKandyHost());
        Kandy.getServices().getCallService().registerNotificationListener(mCallServiceListener);
        Reachability.getInstance().registerListener(mNetworkListener);
        // 手机来电状态转为视频界面监听的广播
        context.registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public void destroy() {
        Kandy.getServices().getCallService().unregisterNotificationListener(mCallServiceListener);
        Reachability.getInstance().unregisterListener(mNetworkListener);
        // mContext is the same context init registered with, so this unregisters the same
        // registration.
        mContext.unregisterReceiver(mPhoneStateReceiver);
        mListener = null;
    }

    public void setKandyCallListener(KandyCallListener listener) {
        mListener = listener;
    }

    /**
     * 登录前重读网关地址交给 Kandy（设置可能在应用启动后才写入）。
     */
    public void userLogin(String user, String password, KandyLoginResponseListener listener) {
        Kandy.initialize(mContext, PreferenceUtils.getKandyHost());
        KandyRecord record;
        try {
            // A user name that KandyRecord rejects is reported synchronously as code -1 with the
            // exception message, and no login is attempted.
            record = new KandyRecord(user);
        } catch (Exception e) {
            listener.onRequestFailed(-1, e.getMessage());
            return;
        }
        Kandy.getAccess().login(record, password, listener);
    }

    public boolean checkLoginState() {
        boolean isLogin = Kandy.getAccess().isLoggedIn();
        Log.d(TAG, "checkLoginState: " + isLogin);
        return isLogin;
    }

    public void logout(KandyResponseListener listener) {
        Kandy.getAccess().logout(listener);
    }

    public IKandyCall getmCurrentCall() {
        return mCurrentCall;
    }

    /**
     * 以视频接听当前来电
     */
    public void accep(KandyCallResponseListener listener) {
        // Only an incoming call can be accepted. Otherwise the failure is reported at once with
        // the current call, which may be null.
        if (mCurrentCall instanceof IKandyIncomingCall) {
            ((IKandyIncomingCall) mCurrentCall).accept(true, listener);
        } else {
            listener.onRequestFailed(mCurrentCall, -1, "no incoming call");
        }
    }

    public void rejectIncomingCall() {
        // Skips calls already TERMINATED; the result is only logged through mLogListener.
        if (mCurrentCall instanceof IKandyIncomingCall && mCurrentCall.getCallState() != KandyCallState.TERMINATED) {
            ((IKandyIncomingCall) mCurrentCall).reject(mLogListener);
        }
    }

    public void hangUp(final CallRequestCallBack callBack) {
        // Having no current call counts as a failure and is reported synchronously.
        if (mCurrentCall == null) {
            callBack.onRequrestFailer();
            return;
        }
        mCurrentCall.hangup(new KandyCallResponseListener() {
            @Override
            public void onRequestSucceeded(IKandyCall call) {
                callBack.onRequrestSuccess();
            }

            @Override
            public void onRequestFailed(IKandyCall call, int code, String err) {
                Log.d(TAG, "hangUp onRequestFailed: " + code + err);
                callBack.onRequrestFailer();
            }
        });
    }

    public void stopCamer(KandyCallResponseListener listener) {
        if (mCurrentCall == null) {
            listener.onRequestFailed(null, -1, "no call");
            return;
        }
        mCurrentCall.stopVideoSharing(listener);
    }

    public void startCamer() {
        // Silent when there is no call. Success shows only through mIsCamerShow becoming true.
        if (mCurrentCall == null) {
            return;
        }
        mCurrentCall.startVideoSharing(new KandyCallResponseListener() {
            @Override
            public void onRequestSucceeded(IKandyCall call) {
                mIsCamerShow = true;
            }

            @Override
            public void onRequestFailed(IKandyCall call, int code, String err) {
                Log.d(TAG, "startCamer onRequestFailed: " + code + err);
            }
        });
    }

    public void switchCamer(boolean isFront, KandyResponseListener listener) {
        if (mCurrentCall == null) {
            listener.onRequestFailed(-1, "no call");
            return;
        }
        mCurrentCall.switchCamera(isFront ? KandyCameraInfo.FACING_FRONT : KandyCameraInfo.FACING_BACK, null, listener);
    }

    /**
     * 通话结束原因码对应的提示
     */
    public String getTermaintedMsg(int code) {
        // Codes come from onTenminaten. A TERMINATED call without a reason arrives as
        // UNKNOWN_ERROR and maps to the abnormal-interruption text, and any code not listed is
        // taken as the agent ending the call.
        switch (code) {
            case CallState.ENDED_BY_LOCAL:
                return "您已挂断视频";
            case CallState.REJECTED_BY_LOCAL:
            case CallState.IGNORED_BY_LOCAL:
                return "您已拒接视频";
            case CallState.RESPONDED_FROM_ANOTHER_DEVICE:
                return "视频已在其他设备接听";
            case CallState.ENDED_BY_ERROR:
            case KandyCallTerminationReason.UNKNOWN_ERROR:
                return "视频异常中断";
            case CallState.ENDED_BY_UNREGISTER:
                return "登录已失效，视频结束";
            default:
                return "坐席已结束视频";
        }
    }

    /**
     * Shared listener for requests whose result only needs logging.
     */
    private KandyCallResponseListener mLogListener = new KandyCallResponseListener() {
        @Override
        public void onRequestSucceeded(IKandyCall call) {
        }

        @Override
        public void onRequestFailed(IKandyCall call, int code, String err) {
            Log.d(TAG, "onRequestFailed: " + code + err);
        }
    };

    private KandyCallServiceNotificationListener mCallServiceListener = new KandyCallServiceNotificationListener() {
        @Override
        public void onIncomingCall(final IKandyIncomingCall call) {
            // Checked before anything is stored, so a refused call never becomes mCurrentCall or
            // mAgentCall.
            if (mIsFinshVideo || mListener == null) {
                // 没有视频界面，拒接
                call.reject(mLogListener);
                return;
            }
            mCurrentCall = call;
            // mAgentCall is not cleared on TERMINATED, so it keeps the last taken call after that
            // call ends. mIsCamerShow restarts at false for each new call.
            mAgentCall = call;
            mIsCamerShow = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 投递期间来电可能已结束（mCurrentCall 已清空）
                    if (mListener != null && mCurrentCall == call) {
                        mListener.onIncomingCall(call.isCallStartedWithVideo());
                    }
                }
            });
        }

        @Override
        public void onCallStateChanged(final KandyCallState state, final IKandyCall call) {
            Log.d(TAG, "onCallStateChanged: " + state);
            // Events of any call other than the current one are dropped, including refused calls
            // and a call replaced by a newer one.
            if (call != mCurrentCall) {
                return;
            }
            if (state == KandyCallState.TERMINATED) {
                // Cleared before posting, so controls see no call at once. The posted code still
                // reads the termination reason through the final parameter call.
                mCurrentCall = null;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The screen may have closed or detached between posting and running; the
                    // event is dropped then.
                    if (mListener == null || mIsFinshVideo) {
                        return;
                    }
                    // States other than RINGING, TALKING and TERMINATED reach no callback.
                    if (state == KandyCallState.RINGING) {
                        mListener.isRing();
                    } else if (state == KandyCallState.TALKING) {
                        mListener.onTalking();
                    } else if (state == KandyCallState.TERMINATED) {
                        KandyCallTerminationReason reason = call.getTerminationReason();
                        mListener.onTenminaten(reason != null ? reason.getStatusCode() : KandyCallTerminationReason.UNKNOWN_ERROR);
                    }
                }
            });
        }
    };

    private NetworkChangeListener mNetworkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(NetworkInfo networkInfo) {
            if (mListener == null || mIsFinshVideo) {
                return;
            }
            // WIFI and MOBILE get their own callbacks; any other type, including no connection,
            // goes to changeNetNull.
            switch (Reachability.getConnectionType()) {
                case WIFI:
                    mListener.changeWifi();
                    break;
                case MOBILE:
                    mListener.changeMobile();
                    break;
                default:
                    mListener.changeNetNull();
                    break;
            }
        }
    };

    private BroadcastReceiver mPhoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ringing and idle phone states are re-sent as the app broadcasts
            // CALL_STATE_RINGING and CALL_STATE_IDLE; the off-hook state sends nothing.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                context.sendBroadcast(new Intent("CALL_STATE_RINGING"));
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                context.sendBroadcast(new Intent("CALL_STATE_IDLE"));
            }
        }
    };

    /**
     * All methods are called on the main thread through mHandler.
     */
    public interface KandyCallListener {
        void changeWifi();

        void changeMobile();

        void changeNetNull();

        void onTalking();

        void onTenminaten(int code);

        void onIncomingCall(boolean isVideo);

        void isRing();
    }

    /**
     * Carries no code or message; hangUp logs the failure details before calling onRequrestFailer.
     */
    public interface CallRequestCallBack {
        void onRequrestSuccess();

        void onRequrestFailer();
    }
}
