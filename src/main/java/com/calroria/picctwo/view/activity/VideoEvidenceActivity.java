/*
 * Runs a customer's video-evidence session from queueing through the live call. initView wires
 * views, audio routing and broadcast receivers, then calls userLogin. A successful login leads to
 * requestServer, whose requestId and token start a one-second polling loop that shows the queue
 * count until a chat message with session "start" clears isLoop. The incoming call is accepted
 * without prompting, and onTalking swaps the queue view for a landscape call view. During the
 * call, chat control messages go through onChatReceive and drive screenshots, end confirmation,
 * payment and claim-form dialogs. Callbacks share the flags isLoop, isTalking, mIsSession,
 * mIsConfirmEnd, isCheckout and isNetWorkConnect, and onDestroy tears all of this down.
 */
package com.calroria.picctwo.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.google.gson.Gson;
import com.calroria.picctwo.AssessConfig;
import com.calroria.picctwo.R;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.PhoneCallState;
import com.calroria.picctwo.moudle.PhoneSendMsg;
import com.calroria.picctwo.moudle.ReportPay;
import com.calroria.picctwo.moudle.ReportStateInfo;
import com.calroria.picctwo.moudle.ServiceRequest;
import com.calroria.picctwo.moudle.UploadShotPic;
import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.moudle.UserInfo;
import com.calroria.picctwo.system.SystemBaiduLocation;
import com.calroria.picctwo.system.SystemChat;
import com.calroria.picctwo.system.SystemCommon;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.utils.AudioModeManger;
import com.calroria.picctwo.utils.DownLoadImageService;
import com.calroria.picctwo.utils.KExtUtil;
import com.calroria.picctwo.utils.MediaPlayControl;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.widget.CustomDialog;
import com.calroria.picctwo.widget.EndEvidenceDialog;
import com.calroria.picctwo.widget.ShowClaimFormDialog;
import com.calroria.picctwo.widget.ShowPaySumDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEvidenceActivity extends BaseActivity implements SystemKandy.KandyCallListener, SystemChat.onChatReceiveListener{

    private static final String TAG = VideoEvidenceActivity.class.getSimpleName();
    /**
     * Posts mCountCheckRunnable every 1000 ms while the request waits in the queue; onDestroy
     * removes its pending callback.
     */
    private Handler mCountCheck = new Handler();
    /**
     * True while queue polling should continue. Cleared by a chat session "start", a cancelled
     * request, the network watchdog and onDestroy; while it is false, changeNetNull shows the fail
     * dialog at once.
     */
    private boolean isLoop = true;
    /**
     * When true, the hang-up button ends the call directly instead of asking for confirmation. Set
     * by showPayList, by forensicsEnd isEnd "0" and by evidenced "0"; cleared by isEnd "1".
     */
    public boolean mIsConfirmEnd = false;
    private TextView mListStatue;
    /**
     * Set only by onTalking. It gates the camera restart on network change, headset speaker
     * switching, the onResume reset and which fail dialog is shown.
     */
    private boolean isTalking = false;
    public ImageView mHangupButton,mLightOpenOrOff,mLightImg,mTakePhoto,mSwitchCamera;
    /**
     * Tracks the light toggle: true goes with the light_off icon, false with light_on.
     */
    public boolean mIsFlshightEnable= true;
    /**
     * Set true by changeWifi and changeMobile and false by changeNetNull. mCheckCountRunnable
     * reads it 10 seconds after start() arms it.
     */
    private boolean isNetWorkConnect = false;
    private KandyView mLocalView, mRemoteView;
    private AudioManager audioManager;
    private SharedPreferences mSp;
    /**
     * Optional agent to route the request to; requestServer sends it only when it is non-null and
     * non-empty.
     */
    private String mAgentId;

    private String mName;
    private String mReportId;
    private String mCarNumber;
    /**
     * Case flow id taken from the intent. It is sent with the service request, every screenshot
     * upload and the "tbc" state change.
     */
    public String flowid;
    /**
     * Filled from the requestServer response and reset to "" when that request fails; used for
     * polling and endSession.
     */
    private String mRequestId;
    private String mUserAccessToken;
    private boolean mIsLogin = false;
    private BroadcastReceiver mPhoneState;
    private TextView mShotPicc_txt;
    private RelativeLayout mShowKandyView;
    private TextView mNum;
    private ImageView mNumBg;
    private ImageView mVideoIcon;
    /**
     * Toggled before each switchCamera call. It also chooses which light-switch implementation the
     * light button uses.
     */
    private boolean mIsFront = false;
    /**
     * Retry counter for capture when isHUAWER() is true; it allows one extra capture and is reset
     * to 0 after upload or after the failure delay.
     */
    private int mIndex = 0;
    private LinearLayout mUploadImageLayout;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * requestWindowFeature takes effect only before the content view is set, so this hook must run
     * before the layout is installed.
     */
    @Override
    public void isFullScreen() {

        super.isFullScreen();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected boolean isNeedTitleBar() {
        return false;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Logs into the call service with the stored user's credentials. Success hops to the UI
     * thread, marks mIsLogin and sends the service request. Failure shows a dialog: confirm calls
     * userLogin again (an unbounded retry loop driven by the user), cancel closes the screen.
     */
    public void userLogin(){
        UserBean userBen =  PreferenceUtils.getUser();
        getSystem(SystemKandy.class).userLogin(userBen.getKandyUser(), userBen.getKandyPassword(), new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                Log.d(TAG, "/: ");

                // The listener may be called off the main thread, and requestServer later touches
                // views, so the work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsLogin = true;
                        requestServer();
                    }
                });
            }

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                Log.d(TAG, "onRequestFailed: s："+errMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomDialog.bulider().showSelectDialog(VideoEvidenceActivity.this,
                                "请求超时，请检查网络重新登录", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                        userLogin();
                                    }

                                    @Override
                                    public void cancel() {
                                        finish();
                                    }
                                });


                    }
                });
            }
        });
    }

    /**
     * Setup order matters: the call and chat listeners are registered and the receivers installed
     * before userLogin runs last. Only after that can a call or chat message arrive for this
     * screen.
     */
    @Override
    public void initView() {
        super.initView();

        mNum = findViewByIds(R.id.num);
        mVideoIcon = findViewByIds(R.id.video_icon);
        mNumBg = findViewByIds(R.id.num_bg);
        mMediaControl = new MediaPlayControl();
        startRorateAnim();
        mShotLayout = findViewById(R.id.shotlayout);
        mShotView = findViewById(R.id.screen_shot_view);
        mSwitchCamera = findViewById(R.id.switchcamera);
        mHideButton = findViewById(R.id.shut);

        // Reset here and set true again in onDestroy, so the shared call system can tell whether a
        // video screen is live.
        getSystem(SystemKandy.class).mIsFinshVideo = false;
        // Registered before login so onIncomingCall, onTalking and onTenminaten reach this screen
        // as soon as the agent calls.
        getSystem(SystemKandy.class).setKandyCallListener(this);
        flowid = getIntent().getStringExtra(FLOWID);
        // Portrait while queueing. onTalking switches to landscape, and the claim-form dialog
        // flips back and forth between the two.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mName = getIntent().getStringExtra(NAME);
        mReportId = getIntent().getStringExtra(REPORTID);
        mCarNumber = getIntent().getStringExtra(CARNUMBER);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Puts audio into in-call mode for the whole screen's lifetime; speaker routing is handled
        // separately by mModelManager.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        mSp = getSharedPreferences("picc_config", MODE_PRIVATE);
        mAgentId = getIntent().getStringExtra(AGENTID);
        mModelManager = new AudioModeManger(this);
        // Registered here and unregistered in onDestroy after its speaker state is reset.
        mModelManager.register();

        // Headset plug events toggle the speakerphone during a call; the receiver is unregistered
        // in onDestroy.
        regeistHeadsetReceive();
        mButtonLayout = findViewById(R.id.button_layout);
        getSystem(SystemCommon.class).verifyStoragePermissions(this);

        mShowRequestView = findViewById(R.id.showlist);
        mShowKandyView = findViewById(R.id.showvideo);
        mListStatue = findViewById(R.id.liststate);
        mLocalView = findViewById(R.id.localview);
        // Drawing cache is enabled on the local preview, which is the view screenShotpic captures
        // from.
        mLocalView.setDrawingCacheEnabled(true);
        mCancleButton = findViewById(R.id.canclesession);
        mRemoteView = findViewById(R.id.remoteview);
        mShotPicc_txt = findViewByIds(R.id.toast_txt);
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks before cancelling; only confirm runs cancleRequest, which stops the ring,
                // rejects the call, ends the session and closes the screen.
                CustomDialog.bulider().showSelectDialog(VideoEvidenceActivity.this, getResources().getString(R.string.cancle_requesr), new CustomDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        cancleRequest();
                    }

                    @Override
                    public void cancel() {

                    }
                });

            }
        });

        mHangupButton = findViewById(R.id.hangup);
        mHangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons are hidden while the end dialog is up and shown again on either answer.
                mButtonLayout.setVisibility(View.GONE);
                if (!mIsConfirmEnd) {
                    // Unless the agent has already confirmed the end, the user must confirm.
                    // Confirming posts state "tbc" for this flow, and only after the server
                    // accepts it does the screen notify the agent by chat and hang up. A failed
                    // post leaves the call running.
                    getSystem(SystemCommon.class).ShowEndEvidenceDialog(VideoEvidenceActivity.this, new EndEvidenceDialog.onCommDilogCallBack() {
                        @Override
                        public void onOkDialog() {
                            ReportStateInfo info = new ReportStateInfo();
                            info.flowId = flowid;
                            info.state = "tbc";
                            String json = new Gson().toJson(info);
                            getSystem(SystemHttpRequest.class).changeReportInfo(json, new HttpRequestClient.RequestHttpCallBack() {
                                @Override
                                public void onSuccess(String json) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            respondAgent();
                                            hangup();
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String err, int code) {
                                }
                            });
                            // Runs as soon as the request is sent, not when it answers, so the
                            // buttons come back while the state change is still pending.
                            mButtonLayout.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onCancleDialog() {
                            mButtonLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    hangup();
                }
            }

        });
        mUploadImageLayout = findViewById(R.id.image_toast);
        mLightImg = findViewById(R.id.light);
        mLightOpenOrOff = findViewById(R.id.light);
        // Each tap passes the inverse of the flag, then flips the flag and icon. Starting from
        // true: the call gets false, the flag becomes false and the icon light_on. The next tap
        // passes true, sets the flag to true and shows light_off.
        mLightOpenOrOff.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                if (mIsFront){
                    getSystem(SystemCommon.class).lightSwitch(!mIsFlshightEnable);
                }else{
                    KExtUtil.lightSwitch(!mIsFlshightEnable);
                }
                if (mIsFlshightEnable) {

                    mIsFlshightEnable = false;
                    mLightImg.setImageResource(R.mipmap.light_on);
                } else {
                    mIsFlshightEnable = true;
                    mLightImg.setImageResource(R.mipmap.light_off);
                }

            }
        });
        mTakePhoto = findViewById(R.id.camera);
        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotpic();
            }
        });

        // Audio permission is requested only if it is not already granted. Setup does not wait for
        // the answer.
        if (ContextCompat.checkSelfPermission(VideoEvidenceActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(VideoEvidenceActivity.this, perms,0);
        }

        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so switchCamera receives the new side.
                mIsFront = !mIsFront;
                Log.d(TAG, "onClick: "+mIsFront);
                switchCamera(mIsFront);
            }
        });
        getSystem(SystemChat.class).setOnChatMsgReceiveListener(this);

        // Phone-state forwarding is installed before login so ringing or idle events reach the
        // agent during the session.
        initPhonekStateChang();
        userLogin();
    }

    /**
     * Back is swallowed, so the only exits are the cancel and hang-up buttons, dialogs, or a call
     * termination.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The button stays disabled until the switch request answers, which prevents overlapping
     * switch requests; either outcome re-enables it.
     */
    public void switchCamera(boolean IsFront){
        mSwitchCamera.setClickable(false);
        Log.d(TAG, "switchCamera: IsFront"+IsFront);
        getSystem(SystemKandy.class).switchCamer(IsFront, new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                mSwitchCamera.setClickable(true);
                Log.d(TAG, "onRequestSucceded: "+mIsFront);

            }

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                Log.d(TAG, "onRequestFailed: errCode"+errCode+"errMsg"+errMsg);
                mSwitchCamera.setClickable(true);
            }
        });
    }
    /**
     * Captures the local preview and uploads it. When isHUAWER() is true, the view is first forced
     * to 1000x1000 px and capture is done twice: the first result (success or failure) is
     * discarded after a 300 ms pause and the second is used. Example: success at mIndex 0 gives
     * mIndex 1 and a recapture; the next success uploads and resets mIndex to 0. The button stays
     * unclickable until the upload answers or the failure delay ends.
     */
    public void screenShotpic(){
        mUploadImageLayout.setVisibility(View.VISIBLE);
        mShotPicc_txt.setText("正在拍照...");
        if(isHUAWER()) {
            ViewGroup.LayoutParams params = mLocalView.getLayoutParams();
            params.width = 1000;
            params.height= 1000;
            mLocalView.setLayoutParams(params);
        }
        mTakePhoto.setClickable(false);
        // Only the path-based success callback is used; the bitmap variant is ignored.
        getSystem(SystemCommon.class).screenShotFromSurfaceView(mLocalView.getRenderer(), new KExtUtil.ScreenShotCallback() {
            @Override
            public void shotSuccess(Bitmap bitmap) {

            }

            @Override
            public void shotSuccess(String imagePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // First success on the isHUAWER() path: count the retry, pause on the UI
                        // thread and capture again instead of uploading.
                        if(isHUAWER() && mIndex <1){
                            mIndex++;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            screenShotpic();
                        }else {
                            // The layout is restored to MATCH_PARENT after any final capture. For
                            // isHUAWER() this undoes the temporary 1000x1000 size.
                            uploadShotPic(imagePath);
                            mIndex = 0;
                            ViewGroup.LayoutParams params = mLocalView.getLayoutParams();
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height= ViewGroup.LayoutParams.MATCH_PARENT;
                            mLocalView.setLayoutParams(params);
                            mShotPicc_txt.setText("正在上传...");
                            Toast.makeText(VideoEvidenceActivity.this, "拍照成功", Toast.LENGTH_SHORT).show();


                        }

                    }
                });
            }

            @Override
            public void shotFail() {
                Log.d(TAG, "shotFail: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isHUAWER()){

                            // One retry on failure, as with success. A second failure falls
                            // through, restores the layout and reports the failure.
                            if(mIndex <1) {
                                mIndex++;
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                screenShotpic();
                                return;
                            }else{
                                ViewGroup.LayoutParams params = mLocalView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height= ViewGroup.LayoutParams.MATCH_PARENT;
                                mLocalView.setLayoutParams(params);
                                mShotPicc_txt.setText(getResources().getString(R.string.screenshot_fail));
                            }
                        }else{
                            mShotPicc_txt.setText(getResources().getString(R.string.screenshot_fail));
                        }
                        // Leaves the failure text visible for 1000 ms before hiding the overlay
                        // and allowing another capture.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIndex = 0;
                                mTakePhoto.setClickable(true);
                                mUploadImageLayout.setVisibility(View.GONE);
                            }
                        },1000);

                    }
                });
            }
        });
    }

    /**
     * Reads the file as base64 and sends it as a PNG data URI tagged with flowid. Both outcomes
     * re-enable the capture button and hide the overlay; the result is only shown as a toast.
     */
    public void uploadShotPic(String imagePath){
        String image = getSystem(SystemCommon.class).imgToBase64(imagePath);
        UploadShotPic imageInfo = new UploadShotPic();
        imageInfo.image = "data:image/png;base64,"+image;
        imageInfo.flowId = flowid;
        String json = new Gson().toJson(imageInfo);
        getSystem(SystemHttpRequest.class).uploadShotPic(json, new HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess: uploadShotPic"+json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTakePhoto.setClickable(true);
                        mUploadImageLayout.setVisibility(View.GONE);
                        Toast.makeText(VideoEvidenceActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onFail(String err, int code) {
                Log.d(TAG, "onFail: uploadShotPic err"+err+"code"+code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTakePhoto.setClickable(true);
                        mUploadImageLayout.setVisibility(View.GONE);
                        Toast.makeText(VideoEvidenceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: 1");
        super.onResume();
        // During a call the camera-shown flag is cleared on resume, which lets the next network
        // change restart the camera.
        if(isTalking){
            getSystem(SystemKandy.class).mIsCamerShow = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Builds the queue request: fixed company, type and channel values, the logged-in user, the
     * case details from the intent, and location only when a location fix exists. A response with
     * requestId stores it and the token, starts polling and plays the ring sound. A response
     * without requestId, or missing userAccessToken, ends in showFailDialog. On failure, codes -2
     * and -1 show tips that close the screen; any other code offers reload.
     */
    public void requestServer() {
        ServiceRequest request = new ServiceRequest();
        request.companyId = "txtechnology";
        request.type = "video";
        request.channelType = "android";
        if(mAgentId != null && !mAgentId.equals("")) {
            request.agentId = mAgentId;
        }
        UserInfo info = new UserInfo();
        info.flowId = flowid;
        request.userId = PreferenceUtils.getUser().getKandyUser();
        info.carNumber = mCarNumber;
        info.reportId = mReportId;
        info.name = mName;
        info.terminalChannel = "B";
        if(getSystem(SystemBaiduLocation.class).mInfo != null) {
            info.address = getSystem(SystemBaiduLocation.class).mInfo.getAddress();
            info.latitude = getSystem(SystemBaiduLocation.class).mInfo.getLatitue();
            info.longitude = getSystem(SystemBaiduLocation.class).mInfo.getLongitude();
            info.city = getSystem(SystemBaiduLocation.class).mInfo.getCity();
            info.province = getSystem(SystemBaiduLocation.class).mInfo.getProvince();
        }
        request.userInfo = info;

        getSystem(SystemHttpRequest.class).postServiceRequests(request, new HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess: ");
                try {
                    JSONObject jsonData = new JSONObject(json);
                    if(jsonData != null){

                        if (jsonData.has("requestId")) {
                            String requestId = jsonData.getString("requestId");
                            // getString throws when the key is absent, so a requestId without a
                            // token lands in the catch and shows the fail dialog.
                            mUserAccessToken = jsonData.getString("userAccessToken");
                            mRequestId = requestId;
                            startCheckStatus();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMediaControl.playCallMp3(VideoEvidenceActivity.this);
                                }
                            });
                        } else {
                            showFailDialog();
                            Log.d(TAG, "onSuccess: _id not exits");
                        }


                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFailDialog();
                }
            }

            @Override
            public void onFail(String err, int code) {
                Log.d(TAG, "onFail: requestServer"+err+"code"+code);
                // Cleared so a later poll or endSession does not reuse the failed request's id.
                mRequestId = "";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(code == -2){
                            showErrorTip(getResources().getString(R.string.no_service_online));

                        }else if(code == -1){
                            showErrorTip(getResources().getString(R.string.no_service));

                        }else{
                            showFailDialog();
                        }
                    }
                });

            }
        });
    }

    /**
     * One-shot watchdog posted by start() with a 10 s delay. If no network-connected callback has
     * set isNetWorkConnect by then, it shows the fail dialog and stops polling.
     */
    private Handler mCheckCountHanler = new Handler();
    public Runnable mCheckCountRunnable = new Runnable() {
        @Override public void run() {
            if(!isNetWorkConnect){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailDialog();
                        isLoop = false;
                    }
                });

            }
        }
    };
    /**
     * Set when polling stops and on each network change. start() shows the network dialog only
     * while it is true and clears it, so each trigger produces at most one dialog and one
     * watchdog.
     */
    private boolean isCheckout = false;
    /**
     * Polls once, then reschedules itself 1000 ms later while isLoop holds. When isLoop is false
     * it stops rescheduling and sets isCheckout.
     */
    private Runnable mCountCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoop) {
                checkCoutReuestService(mRequestId);
                mCountCheck.postDelayed(mCountCheckRunnable, 1000);
            }else{
                isCheckout = true;
            }
        }
    };

    /**
     * Set when chat reports the session started. It stops a -1 poll failure from being read as a
     * cancelled request and makes showFailDialog show only a notice.
     */
    public boolean mIsSession = false;
    /**
     * Success shows the raw response body as the queue count and hides the video icon. A failure
     * with code -1 before the session starts means the request was cancelled: polling stops and
     * the user can only close the screen. Any other failure goes to start().
     */
    public void checkCoutReuestService(String requestid){
        getSystem(SystemHttpRequest.class).getReuestCount(requestid, new HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "checkCoutReuestService  onSuccess: "+json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNum.setVisibility(View.VISIBLE);
                        mNum.setText(json);
                        if(mVideoIcon.getVisibility() == View.VISIBLE){
                            mVideoIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFail(String err, int code) {
                Log.d(TAG, "checkCoutReuestService  onFail: "+err+code);
                if(code == -1 && !mIsSession) {
                    isLoop = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog.bulider().showRadioDialog(VideoEvidenceActivity.this, "当前请求已取消", new CustomDialog.DialogClickListener() {
                                @Override
                                public void confirm() {
                                    finish();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        }
                    });

                }else{
                    start();
                }

            }

        });
    }
    /**
     * Runs only once per isCheckout trigger. It replaces any pending watchdog with a fresh 10 s
     * one and shows a network-error notice. Example: after changeWifi sets isCheckout, the next
     * failed poll shows the notice once, and later failures do nothing until isCheckout is set
     * again.
     */
    public void start(){
        if(isCheckout){
            isCheckout = false;
            mCheckCountHanler.removeCallbacks(mCheckCountRunnable);
            mCheckCountHanler.postDelayed(mCheckCountRunnable,10000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomDialog.bulider().showRadioDialog(VideoEvidenceActivity.this, getResources().getString(R.string.network_err), new CustomDialog.DialogClickListener() {
                        @Override
                        public void confirm() {
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
            });
        }

    }
    /**
     * Delay 0 still posts to the handler, so the first poll runs on a later turn of the message
     * loop rather than inside this call.
     */
    public void startCheckStatus() {
        isLoop = true;
        mCountCheck.postDelayed(mCountCheckRunnable, 0);

    }

    /**
     * Teardown order: restore audio, dismiss dialogs, stop and drop the media player, hang up,
     * unregister both receivers, stop polling, end the server session, clear both handlers, mark
     * the video finished, upload logs and deactivate the call service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (mModelManager != null) {
            mModelManager.setSpeakerInit();
            mModelManager.unregister();
        }
        if (mClaimFormDialog != null && mClaimFormDialog.isShowing()) {
            mClaimFormDialog.dismiss();
            mClaimFormDialog = null;
        }


        CustomDialog.bulider().dissMissDilog();
        mMediaControl.pauseAndStopPlay();
        // Nulled here, so the null-checked callers (cancleRequest, onTenminaten) skip it after
        // destruction.
        mMediaControl = null;
        hangup();
        unregisterReceiver(mHeadSetReceiver);
        isLoop = false;
        unregisterBroadReceive();
        endSession();
        mCountCheck.removeCallbacks(mCountCheckRunnable);
        mCheckCountHanler.removeCallbacks(mCheckCountRunnable);
        getSystem(SystemKandy.class).mIsFinshVideo = true;
        getSystem(SystemHttpRequest.class).uploadLogFile(new SystemCommon.onRequestCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
        Kandy.getProvisioning().deactivate(new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                Log.d(TAG, "onRequestSucceded: deactivate");
            }

            @Override
            public void onRequestFailed(int errCode, String errMsg) {
                Log.d(TAG, "onRequestFailed: deactivate err"+errCode+"errstr"+errMsg);
            }
        });
    }

    /**
     * Used by the fail dialog's retry. It re-sends only the service request; login is not
     * repeated.
     */
    public void reloadService() {
        requestServer();
    }

    /**
     * Marks the network as up and arms isCheckout for start(). In a call whose camera is not
     * marked shown, it stops the camera and starts it again on success; a failed stop only logs.
     */
    @Override
    public void changeWifi() {
        isNetWorkConnect = true;
        isCheckout = true;
        if (isTalking && !getSystem(SystemKandy.class).mIsCamerShow) {
            Log.d(TAG, "changeWifi: 1");
            getSystem(SystemKandy.class).stopCamer(new KandyCallResponseListener() {
                @Override
                public void onRequestSucceeded(IKandyCall iKandyCall) {
                    getSystem(SystemKandy.class).mIsCamerShow = false;
                    getSystem(SystemKandy.class).startCamer();
                }

                @Override
                public void onRequestFailed(IKandyCall iKandyCall, int errCode, String errMsg) {
                    Log.d(TAG, "onRequestFailed: " + errMsg);
                }
            });
        }
    }

    /**
     * 开始转动图片
     */
    private Animation mOperatingAnim;
    private ImageView mAnimaImg;
    /**
     * The linear interpolator keeps the waiting animation rotating at constant speed instead of
     * easing.
     */
    private void startRorateAnim() {
        mAnimaImg = findViewById(R.id.amin_bg);
        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.rorate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        mOperatingAnim.setInterpolator(lin);
        mAnimaImg.startAnimation(mOperatingAnim);
    }

    @Override
    public void changeMobile() {
        Log.d(TAG, "changeMobile: ");
        isNetWorkConnect = true;
        isCheckout = true;
        if (isTalking && !getSystem(SystemKandy.class).mIsCamerShow) {
            Log.d(TAG, "changeMobile: 1");
            getSystem(SystemKandy.class).stopCamer(new KandyCallResponseListener() {
                @Override
                public void onRequestSucceeded(IKandyCall iKandyCall) {
                    getSystem(SystemKandy.class).mIsCamerShow = false;
                    getSystem(SystemKandy.class).startCamer();
                }

                @Override
                public void onRequestFailed(IKandyCall iKandyCall, int errCode, String errMsg) {
                    Log.d(TAG, "onRequestFailed: " + errMsg);
                }
            });
        }
    }

    @Override
    public void changeNetNull() {
        isNetWorkConnect = false;
        if (!isLoop) {
            showFailDialog();
        }
    }

    /**
     * Posted to the UI thread so HTTP and network callbacks can call it. In a call or a started
     * session it shows only a network notice. Otherwise the user chooses between reload
     * (requestServer again) and closing the screen.
     */
    public void showFailDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTalking) {
                    CustomDialog.bulider().showRadioDialog(VideoEvidenceActivity.this, getResources().getString(R.string.network_err), new CustomDialog.DialogClickListener() {
                        @Override
                        public void confirm() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });

                } else {
                    if (mIsSession) {
                        CustomDialog.bulider().showRadioDialog(VideoEvidenceActivity.this, getResources().getString(R.string.network_err), new CustomDialog.DialogClickListener() {
                            @Override
                            public void confirm() {

                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    } else {
                        CustomDialog.bulider().showSelectDialog(VideoEvidenceActivity.this, getResources().getString(R.string.data_err_reload), null, new CustomDialog.DialogClickListener() {
                            @Override
                            public void confirm() { //重新请求
                                reloadService();
                            }

                            @Override
                            public void cancel() {
                                finish();

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stops the ring, rejects any pending incoming call, asks the server to end the session, then
     * closes the screen.
     */
    public void cancleRequest() {
        if (mMediaControl != null) {
            mMediaControl.pauseAndStopPlay();
        }
        getSystem(SystemKandy.class).rejectIncomingCall();
        endSession();
        finish();
    }

    /**
     * A failed hang-up closes the screen; success only logs.
     */
    public void hangup() {
        getSystem(SystemKandy.class).hangUp(new SystemKandy.CallRequestCallBack() {
            @Override
            public void onRequrestSuccess() {
                Log.d(TAG, "onRequrestSuccess: hangUp");
            }

            @Override
            public void onRequrestFailer() {
                finish();
            }
        });

    }

    /**
     * Called when the call connects. It swaps the queue view for the video view, turns to
     * landscape, routes audio to the speaker unless a wired headset is plugged in, hides the
     * remote view, stops the ring and clears dialogs.
     */
    @Override
    public void onTalking() {

        Log.d(TAG, "onTalking: ");
        isTalking = true;
        if (mShowRequestView.getVisibility() == View.VISIBLE) {
            mShowRequestView.setVisibility(View.GONE);
            mShowKandyView.setVisibility(View.VISIBLE);
        }
        if (mModelManager != null) {
            mModelManager.setSpeakerPhoneOn(true);
        }
        // Speaker was forced on just above. This check then sets the final route from the headset
        // state, and the headset receiver keeps it updated afterwards.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if(mModelManager.isWiredHeadsetOn()){
            mModelManager.setSpeakerPhoneOn(false);
        }else{
            mModelManager.setSpeakerPhoneOn(true);
        }
        getSystem(SystemCommon.class).dissToastDialog();
        mRemoteView.setVisibility(View.GONE);
        mMediaControl.pauseAndStopPlay();
        CustomDialog.bulider().dissMissDilog();
    }


    /**
     * Stops the ring and closes the screen with a toast whose text comes from the call system for
     * this termination code; the toast and finish are posted to the UI thread.
     */
    @Override
    public void onTenminaten(final int code) {
        Log.d(TAG, "onTenminaten: onTenminaten" + code);
        if (mMediaControl != null) {
            mMediaControl.pauseAndStopPlay();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tenminationMsg = getSystem(SystemKandy.class).getTermaintedMsg(code);
                Toast.makeText(VideoEvidenceActivity.this, tenminationMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * 通知服务端结束会话
     */
    public void endSession() {
        // The token exists only after a successful requestServer, so this does nothing if the
        // queue request never succeeded.
        if (mUserAccessToken != null && !mUserAccessToken.equals("")) {
            getSystem(SystemHttpRequest.class).endSession(mRequestId, mUserAccessToken, new HttpRequestClient.RequestHttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    Log.d(TAG, "onSuccess: endSession" + json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoEvidenceActivity.this, getResources().getString(R.string.seesion_end), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onFail(String err, int code) {
                    Log.d(TAG, "onFail: err" + err + "code" + code);
                }
            });
        }

    }

    //来电监听 ------------
    @Override
    public void onIncomingCall(boolean isVideo) {
        Log.d(TAG, "onIncomingCall: ");
        getSystem(SystemKandy.class).getmCurrentCall().setLocalVideoView(mLocalView);
        getSystem(SystemKandy.class).getmCurrentCall().setRemoteVideoView(mRemoteView);
        mRemoteView.setVisibility(View.GONE);
        getSystem(SystemKandy.class).accep(new KandyCallResponseListener() {
            @Override
            public void onRequestSucceeded(IKandyCall iKandyCall) {
                Log.d(TAG, "onRequestSucceeded: accep");
            }

            @Override
            public void onRequestFailed(IKandyCall iKandyCall, int errCode, String errMsg) {
                Log.d(TAG, "onRequestFailed: accep " + errCode+"err str"+errMsg);
            }
        });
    }

    @Override
    public void isRing() {

    }

    @Override
    public void onChatReceive(String chatMsg) {
        Log.d(TAG, "onChatReceive: chatMsg"+chatMsg);
        try {
            JSONObject json = new JSONObject(chatMsg);
            if (json.has("session")){
                String sessionValue = json.getString("session");
                // "start" counts only while still queueing: it stops polling and marks the
                // session. A repeated "start" changes nothing.
                if(isLoop && sessionValue.equals("start")){
                    isLoop = false;
                    mIsSession = true;
                }else if(sessionValue.equals("ended")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            Toast.makeText(VideoEvidenceActivity.this, "客服结束会话", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }else if(json.has("subType")){
                JSONObject subTypeJson = json.getJSONObject("subType");
                if(subTypeJson.has("forensicsScreenshot")){
                    JSONObject screenShot = subTypeJson.getJSONObject("forensicsScreenshot");
                    String isShot = screenShot.getString("isShot");
                    // These values are discarded, but getString throws if a key is absent, so a
                    // message without them never reaches the capture below.
                    screenShot.getString("location");
                    screenShot.getString("lossId");
                    screenShot.getString("reportId");

                    // Only "0" triggers a full-screen capture, saved under a PiccShot folder on
                    // external storage with a millisecond timestamp in the name. The saved path is
                    // only logged.
                    if(isShot.equals("0")){
                        File file = new File(Environment.getExternalStorageDirectory(),"PiccShot");
                        if(!file.exists()){
                            // mkdir creates this one level only; its result is not checked.
                            file.mkdir();
                        }
                        File output=new File(file,"Screen_shot"+System.currentTimeMillis()+".png");
                        getSystem(SystemCommon.class).screenShot(getSystem(SystemCommon.class).getScreenWidth(this), getSystem(SystemCommon.class).getScreenHigh(this), output.getAbsolutePath(), new SystemCommon.ShotScreentCallBack() {
                            @Override
                            public void shotscrren(String path) {
                                Log.d(TAG, "shotscrren: path"+path);
                            }
                        });
                    }
                }else if(subTypeJson.has("forensicsGuidance")){
                    JSONObject guidanceJSon = subTypeJson.getJSONObject("forensicsGuidance");
                    String url = guidanceJSon.getString("url");
                     if(url != null && !url.equals("")){
                         Log.d(TAG, "onChatReceive: url"+url);
                     }
                }else if(subTypeJson.has("forensicsEnd")){
                    Log.d(TAG, "onChatReceive: forensicsEnd");

                    JSONObject guidanceJSon = subTypeJson.getJSONObject("forensicsEnd");
                    String isEnd = guidanceJSon.getString("isEnd");
                    Log.d(TAG, "onChatReceive: isEnd"+isEnd);
                    // "0" lets the hang-up button end the call without asking, "1" restores the
                    // prompt, and any other value leaves the flag unchanged.
                    if(isEnd.equals("0")){
                        mIsConfirmEnd = true;
                    }else if(isEnd.equals("1")){
                        mIsConfirmEnd = false;
                    }

                }else if(subTypeJson.has("lossRoport")){
                    showPayDialog(subTypeJson);
                } else if(subTypeJson.has("electClaimsPic")){
                    showPayList(subTypeJson);
                }else if(subTypeJson.has("evidenced")){
                    String evidenced =  subTypeJson.getString("evidenced");
                    // Only "0" sets the flag; other values leave it as is.
                    if(evidenced.equals("0")){
                        mIsConfirmEnd = true;
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Receiving a claim form also marks the end as confirmed. The dialog is shown in portrait, and
     * either button clears the dialog field and returns to landscape; download then saves the
     * image.
     */
    public void showPayList(JSONObject subTypeJson) throws JSONException {
        final String url = subTypeJson.getJSONObject("electClaimsPic").getString("url");
        Log.d(TAG, "onChatReceive: url"+url);
        mIsConfirmEnd = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showClaimFormDialog(VideoEvidenceActivity.this, url, new ShowClaimFormDialog.onButtonClickCallBack() {
                    @Override
                    public void onDownload(String url) {
                        mClaimFormDialog = null;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        downLoadImageFile(url);

                    }

                    @Override
                    public void onCanccle() {
                        mClaimFormDialog = null;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    }
                });
            }
        });

    }
    /**
     * Builds one ReportPay per array element. Each element must have handleOpinions, amountMoney
     * and carNumber, or the exception aborts the whole dialog. An empty array only logs. The
     * user's answer goes back to the agent as an agree or disagree signature state.
     */
    public void showPayDialog(JSONObject subTypeJson) throws JSONException {
        JSONArray datas= subTypeJson.getJSONObject("lossRoport").getJSONArray("lossAssOptionDatas");
        if(datas != null){
            final List<ReportPay> reportPays =new ArrayList<>();
            for(int i = 0;i< datas.length(); i ++){
                ReportPay reportPay = new ReportPay();
                reportPay.describe = datas.getJSONObject(i).getString("handleOpinions");
                reportPay.money = datas.getJSONObject(i).getString("amountMoney");
                reportPay.carNum = datas.getJSONObject(i).getString("carNumber");
                reportPays.add(reportPay);

            }
            if(reportPays.size() == 0){
                Log.d(TAG, "showPayDialog: reportList Size is 0");
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getSystem(SystemCommon.class).showPaySumDilog(VideoEvidenceActivity.this, reportPays, new ShowPaySumDialog.onDialogListenerCallBack() {
                            @Override
                            public void onOkCliclck() {
                                agereen();
                            }

                            @Override
                            public void onCancleCliclck() {
                                disAgreen();
                            }
                        });
                    }
                });
            }

        }
    }
    /**
     * Sends {"signatureState":{"state":"agree"}} as a control message with empty text; the send
     * result is ignored.
     */
    public void agereen(){
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            json.put("state","agree");
            json1.put("signatureState",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendChatMsg("", json1, new RequestCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }
    /**
     * Same shape as agereen with state "disagree".
     */
    public void disAgreen(){
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            json.put("state","disagree");
            json1.put("signatureState",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendChatMsg("", json1, new RequestCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }
    /**
     * Single-button notice; confirming closes the screen.
     */
    public void showErrorTip(String tip) {
        CustomDialog.bulider().showRadioDialog(this, tip, new CustomDialog.DialogClickListener() {
            @Override
            public void confirm() {
                finish();
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Tells the agent the reporter moved the case to "tbc", sending
     * {"reporter":{"channelType":"business","state":"tbc"}}. It is called only after the server
     * accepted the same state.
     */
    public void respondAgent() {
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        try {
            json.put("channelType", "business");
            json.put("state", "tbc");
            json1.put("reporter", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendChatMsg("", json1, new RequestCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });

    }

    public interface RequestCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * Sends to the current agent call as a "control" chat. Transfer progress is ignored, and
     * callBack may be null.
     */
    public void sendChatMsg(String txtMsg, JSONObject additionDataMsg, final RequestCallBack callBack) {
        getSystem(SystemChat.class).sendChatWithMessage(getSystem(SystemKandy.class).mAgentCall, txtMsg, "control", additionDataMsg, false, new SystemChat.OnChatRequestCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: sendChatMsg");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.d(TAG, "onFail: sendChatMsg:" + "errCode" + errCode + "errMsg" + errMsg);
                if (callBack != null) {
                    callBack.onFail();
                }
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress iKandyTransferProgress) {

            }
        });
    }


    /**
     * Intent extra keys.
     */
    public static final String AGENTID = "agentid";
    public static final String NAME = "name";
    public static final String REPORTID = "reportId";
    public static final String CARNUMBER = "carnumber";
    public static final String FLOWID = "flowid";


    /**
     * Listens for the two custom action strings below, which are not system telephony actions and
     * come from another sender. Each maps to a command and text from AssessConfig, is serialized
     * through Gson into JSON and forwarded to the agent by chat. A serialization failure leaves
     * the JSON null, and it is sent as is.
     */
    public void initPhonekStateChang(){
        mPhoneState = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                PhoneCallState callmsg = new PhoneCallState();
                PhoneSendMsg message = new PhoneSendMsg();
                if(action.equals("CALL_STATE_RINGING")){
                    message.command = AssessConfig.PHONE_PSTN_COMMING;
                    message.text = AssessConfig.PHONE_PSTN_COMMING_TXT;
                }else if(action.equals("CALL_STATE_IDLE")){
                    message.command = AssessConfig.PHONE_PSTN_END;
                    message.text = AssessConfig.PHONE_PSTN_END_TXT;
                }
                callmsg.message = message;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(new Gson().toJson(callmsg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendChatMsg("", jsonObject, new RequestCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }
                });


            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("CALL_STATE_RINGING");
        filter.addAction("CALL_STATE_IDLE");
        registerReceiver(mPhoneState,filter);
    }
    /**
     * Guarded because the receiver exists only after initPhonekStateChang has run.
     */
    public void unregisterBroadReceive(){
        if(mPhoneState != null){
            unregisterReceiver(mPhoneState);

        }
    }

    private HeadsetDetectReceiver mHeadSetReceiver;
    /**
     * Only wired-headset plug events are filtered. The receiver stays registered until onDestroy.
     */
    private void regeistHeadsetReceive() {
        mHeadSetReceiver = new HeadsetDetectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadSetReceiver, filter);
    }

    /**
     * Acts only during a call. The state extra 1 turns the speaker off and 0 turns it on. Before
     * the call starts, onTalking reads the headset state itself.
     */
    public class HeadsetDetectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if(isTalking) {
                        if (state == 1) { //有耳机
                            Log.d(TAG, "onReceive: 插入耳机");
                            if (mModelManager != null) {
                                mModelManager.setSpeakerPhoneOn(false);
                            }

                        } else if (state == 0) { //无耳机
                            Log.d(TAG, "onReceive: 拔出耳机");
                            mModelManager.setSpeakerPhoneOn(true);
                        }
                    }
                }
            }
        }
    }


    private ShowClaimFormDialog mClaimFormDialog;
    private AudioModeManger mModelManager;
    private Button mHideButton;
    private ImageButton mCancleButton;
    private MediaPlayControl mMediaControl;
    private RelativeLayout mShotLayout;
    private ImageView mShotView;
    private LinearLayout mShowRequestView,mButtonLayout;

    /**
     * Builds the dialog only when none exists. A second call while one is kept shows the existing
     * dialog with its first image path. Cancelling or either button clears the field, so the next
     * call builds a fresh dialog.
     */
    public void showClaimFormDialog(Context context, String imagePath, ShowClaimFormDialog.onButtonClickCallBack callback) {
        if (mClaimFormDialog == null) {
            mClaimFormDialog = new ShowClaimFormDialog(context, imagePath);
            mClaimFormDialog.setCanceledOnTouchOutside(false);
            mClaimFormDialog.setButtonCallBack(callback);
            mClaimFormDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mClaimFormDialog = null;
                }
            });
        }
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mClaimFormDialog.show();
    }

    /**
     * Runs the download on a new thread. Success shows a saved toast on the UI thread; failure and
     * the bitmap variant only log.
     */
    public void downLoadImageFile(String url) {
        Log.d(TAG, "downLoadImageFile: url"+url);
        DownLoadImageService service = new DownLoadImageService(getApplicationContext(), url, new DownLoadImageService.ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String file) {
                Log.d(TAG, "onDownLoadSuccess: file" + file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(VideoEvidenceActivity.this,"理赔单保存成功！",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
                Log.d(TAG, "onDownLoadSuccess: file" + bitmap);


            }

            @Override
            public void onDownLoadFailed() {
                Log.d(TAG, "onDownLoadFailed: file");

            }
        });
        new Thread(service).start();
    }

}
