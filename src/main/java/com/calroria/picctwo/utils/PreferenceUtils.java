/*
 * Static wrapper over one private SharedPreferences file holding the login response and request
 * body as JSON, a logged-in flag and the video gateway address. init must run before any other
 * method, or mSp is still null. Every write uses commit, so it is on disk before the call returns.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.moudle.UserRequestMoudle;
import com.google.gson.Gson;

/**
 * 保存登录信息和设置
 */
public class PreferenceUtils {

    private static final String NAME = "picc_user";
    private static final String USER = "user";
    private static final String USER_REQUEST = "user_request";
    private static final String LOGIN = "login";
    private static final String KANDY_HOST = "kandy_host";

    private static SharedPreferences mSp;

    public static void init(Context context) {
        mSp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 服务器登录返回的json
     */
    public static void setUser(String json) {
        mSp.edit().putString(USER, json).commit();
    }

    public static UserBean getUser() {
        // With nothing saved, getString gives null and Gson.fromJson returns null for it, so
        // callers must handle a null user.
        return new Gson().fromJson(mSp.getString(USER, null), UserBean.class);
    }

    /**
     * 登录请求的body
     */
    public static void setUserRequestData(String json) {
        mSp.edit().putString(USER_REQUEST, json).commit();
    }

    public static UserRequestMoudle getUserRequestData() {
        // Same as getUser: null when no request body has been saved yet.
        return new Gson().fromJson(mSp.getString(USER_REQUEST, null), UserRequestMoudle.class);
    }

    public static void setLogin(boolean isLogin) {
        mSp.edit().putBoolean(LOGIN, isLogin).commit();
    }

    /**
     * 视频网关地址，如 http://127.0.0.1:8080
     */
    public static String getKandyHost() {
        // Never null: returns the empty default until setKandyHost has stored a value.
        return mSp.getString(KANDY_HOST, "");
    }

    public static void setKandyHost(String host) {
        mSp.edit().putString(KANDY_HOST, host).commit();
    }
}
