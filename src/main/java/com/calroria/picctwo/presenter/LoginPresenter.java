/*
 * Runs a two-stage login: a server request built from the view's request body, then a Kandy login
 * using credentials from the server reply. requestServerLogin shows loading, stores the raw user
 * JSON and the request body in preferences, and parses a UserBean. It then hands that bean to the
 * view's LoginToKandy. requestServerLoginCandy performs the Kandy stage and reports back to the
 * same view. Loading is hidden only on a server failure or when a Kandy callback arrives.
 */
package com.calroria.picctwo.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.google.gson.Gson;
import com.calroria.picctwo.R;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.utils.ToastUtils;
import com.calroria.picctwo.view.view.LoginView;

public class LoginPresenter {

    /**
     * 打印标识
     */
    private String TAG = LoginPresenter.class.getSimpleName();

    private LoginView mLoginView;

    private Activity mContext;

    public LoginPresenter(@NonNull Activity context,@NonNull LoginView loginView) {
        mContext = context;
        this.mLoginView = loginView;
    }

    /**
     * 服务器登录
     */
    public void requestServerLogin() {
        if (mLoginView != null) {
            final String entry = mLoginView.getRequestBody();
            // A null or empty body returns quietly before showLoading, so no spinner is left
            // running and the view gets no failure callback.
            if (entry == null) {
                return;
            }
            if (entry.equals("")) {
                return;
            }
            // On server success this stays visible; it is cleared later by the Kandy callbacks in
            // requestServerLoginCandy.
            mLoginView.showLoading();
            mLoginView.getSystemRequest().responseLoginAssess(entry, new HttpRequestClient.RequestHttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    // An empty response counts as unreadable data and fails the login.
                    if (!TextUtils.isEmpty(json)) {
                        // Stored before parsing, so the raw JSON is saved even if Gson then fails
                        // to map it.
                        PreferenceUtils.setUser(json);
                        Log.d(TAG, "onSuccess: " +entry);
                        // The request body is saved only after a non-empty reply, alongside the
                        // user JSON.
                        PreferenceUtils.setUserRequestData(entry);
                        UserBean bean = new Gson().fromJson(json, UserBean.class);
                        mLoginView.LoginToKandy(bean);
                    } else {
                        // Calls this callback's own onFail, so an empty reply takes the same
                        // UI-thread failure path with code ERR_DATA and an empty or null err.
                        onFail(json, HttpRequestClient.ERR_DATA);
                    }
                }

                @Override
                public void onFail(final String err, final int code) {
                    // Posted so that hideLoading and LoginBFail run on the main thread whatever
                    // thread delivers the failure.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mLoginView.hideLoading();
                            mLoginView.LoginBFail(err, code);
                        }
                    });
                }
            });
        }
    }

    /**
     * Second stage: signs in to Kandy with userBean's user and password, so userBean must be
     * non-null.
     */
    public void requestServerLoginCandy(UserBean userBean) {
        // 登录kandy
        mLoginView.getSystemKandy().userLogin(userBean.getKandyUser(), userBean.getKandyPassword(), new KandyLoginResponseListener() {

            @Override
            public void onLoginSucceeded() {
                // LoginCandySuccess and checkLoginState run on the listener's thread; only
                // hideLoading is posted to the UI thread.
                mLoginView.LoginCandySuccess();
                mLoginView.getSystemKandy().checkLoginState();
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLoginView.hideLoading();
                    }
                });
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                // The Kandy error code and message are not passed on; the user sees only the
                // generic login_fail toast.
                mLoginView.LoginCandyFail();
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.shortShow(R.string.login_fail);
                        mLoginView.hideLoading();
                    }
                });
            }
        });
    }
}
