/*
 * Login screen that collects an account and password, builds the JSON login body and hands both
 * network steps to LoginPresenter through the LoginView callbacks. A click stores the trimmed
 * inputs in fields, and the presenter then pulls them back through getRequestBody, so those fields
 * must be set before requestServerLogin runs. A returned UserBean starts the second, SDK login;
 * its success marks the user as logged in and replaces this screen with MainActivity. The device
 * id sent with each request is filled either at startup or once the storage permission requests
 * are answered.
 */
package com.calroria.picctwo.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.calroria.picctwo.AssessConfig;
import com.calroria.picctwo.R;
import com.calroria.picctwo.application.Constant;
import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.moudle.UserRequestMoudle;
import com.calroria.picctwo.presenter.LoginPresenter;
import com.calroria.picctwo.system.SystemCommon;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.utils.InfoUtils;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.view.LoginView;
import com.calroria.picctwo.view.view.ShowIpControlDialog;
import com.calroria.picctwo.widget.CustomDialog;
import com.calroria.picctwo.widget.LoadingView;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView{
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mEditAccount;
    private EditText mEditPassWord;
    private Button mBtnLogin;
    private String mAccount;
    private String mPassWord;

    private LoginPresenter mLoginPreSenter;//向服务器发送请求用
    private LoadingView mLoadingView;

    /**
     * Stays null until initView or a permission result fills it, and becomes an empty string after
     * a denial; with Gson's default settings a null value is left out of the request JSON.
     */
    private String mDeviceId;
    /**
     * Sent unchanged as the request's type field; nothing in this class changes it.
     */
    private String mLoginType = "0";

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mBtnLogin = findViewByIds(R.id.btn_login);
        mEditAccount = findViewByIds(R.id.etAccount);
        mEditPassWord = findViewByIds(R.id.etPassWord);
        // Because && short-circuits, the write check runs only when the read check returns false;
        // the id is read here only when both return false, otherwise it waits for
        // onRequestPermissionsResult.
        if (!isNeedPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Constant.PermissionMode.READ_EXTERNAL_STORAGE)
           &&  !isNeedPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,Constant.PermissionMode.WRITE_EXTERNAL_STORAGE)){
            mDeviceId = InfoUtils.getDid(this); //获取设备id  这里可能有sim卡 或者deviceId返回空的情况
        }

    }

    @Override
    public void initEvent() {
        // onClick dereferences the presenter, so it is built before the button listener is
        // attached a few lines below.
        mLoginPreSenter = new LoginPresenter(this,this);
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);
        mLoadingView = new LoadingView(LoginActivity.this, getResources().getString(R.string.loading_login));
        mBtnLogin.setOnClickListener(this);
        // The callback only logs what was entered; the dialog itself stores the values.
        if (AssessConfig.isShowIpDialog) {
            ShowIpControlDialog ipDialog = new ShowIpControlDialog(this);
            ipDialog.setOnDialohClickListener(new ShowIpControlDialog.onDialogListenerCallBack() {
                @Override
                public void onOkCliclck(String ip, String port) {
                    Log.d(TAG, "onOkCliclck: " + ip + ":" + port);
                }
            });
            ipDialog.show();
        }
    }


    public void showErrorTip(String msg) {
        // Both buttons have empty handlers, so the dialog only informs and the screen stays as it
        // was.
        CustomDialog.bulider().showRadioDialog(this, msg, new CustomDialog.DialogClickListener() {
            @Override
            public void confirm() {

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * READ_EXTERNAL_STORAGE is handled here alone and never reaches super; WRITE_EXTERNAL_STORAGE
     * and any other code go to super.
     * A denied permission sets the device id to an empty string, not null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constant.PermissionMode.READ_EXTERNAL_STORAGE){
            Log.d(TAG, "onRequestPermissionsResult: 1");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mDeviceId = InfoUtils.getDid(this);
                Log.e("fl","deviceId:" + mDeviceId);
            } else {
                mDeviceId = "";
            }
        }else {
            // Unlike the read branch, an empty grantResults here leaves mDeviceId untouched
            // instead of setting it to an empty string.
            if (grantResults.length > 0 && requestCode == Constant.PermissionMode.WRITE_EXTERNAL_STORAGE){
                Log.d(TAG, "onRequestPermissionsResult: 2");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mDeviceId = InfoUtils.getDid(this);
                } else {
                    mDeviceId = "";
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                // Inputs are trimmed, so input made only of whitespace counts as empty in
                // getRequestBody.
                mAccount = mEditAccount.getText().toString().trim();
                mPassWord = mEditPassWord.getText().toString().trim();
                mLoginPreSenter.requestServerLogin();
                break;
            default:
                break;

        }
    }

    @Override
    public void LoginToKandy(UserBean userBean) {
        // A null bean ends the flow here with no message to the user.
        if (userBean!=null){
            mLoginPreSenter.requestServerLoginCandy(userBean);//登录sdk
        }
    }

    @Override
    public void showLoading() {
        mLoadingView.show();
    }

    @Override
    public void hideLoading() {
        mLoadingView.dismiss();
    }

    @Override
    public void LoginCandySuccess() {
        PreferenceUtils.setLogin(true);
        // finish() removes this screen from the back stack, so back from MainActivity does not
        // land on login again.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void LoginCandyFail() {}

    @Override
    public void LoginBFail(String err, int errCode) {
        // err and errCode are ignored; the user sees the same fixed message for every failure.
        showErrorTip(getResources().getString(R.string.login_err));
    }

    @Override
    public SystemKandy getSystemKandy() {
        return getSystem(SystemKandy.class);
    }

    @Override
    public SystemHttpRequest getSystemRequest() {
        return getSystem(SystemHttpRequest.class);
    }

    @Override
    public String getRequestBody() {
        String requestBodyJson = "";
        // The account is checked first, so with both fields empty only the account tip shows; in
        // either empty case the method returns "" instead of JSON.
        if (mAccount == null || mAccount.equals("")){
            showErrorTip(getResources().getString(R.string.tip_input_account));
        }else if (mPassWord == null  || mPassWord.equals("")){
            showErrorTip(getResources().getString(R.string.tip_input_password));
        }else {
            UserRequestMoudle userRequest = new UserRequestMoudle();//把上述参数传入登录api
            userRequest.setDeviceID(mDeviceId);
            userRequest.setLoginName(mAccount);
            userRequest.setPassword(mPassWord);
            userRequest.setType(mLoginType);
            requestBodyJson = new Gson().toJson(userRequest);//生成post请求body
        }
        return requestBodyJson;
    }

    @Override
    public void onBackPressed() {
        // Back goes through SystemCommon.exitApp instead of the default finish of this screen.
        getSystem(SystemCommon.class).exitApp();
    }

}
