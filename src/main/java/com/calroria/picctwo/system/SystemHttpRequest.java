/*
 * Names each server endpoint on top of one HttpRequestClient made in init. Every method only
 * builds a path and, where needed, a JSON body; the client unpacks the envelope before the
 * callback runs. destroy shuts the client's pool, and after that this instance accepts no new
 * requests.
 */
package com.calroria.picctwo.system;

import android.content.Context;
import android.net.Uri;

import com.calroria.library.base.BaseSystem;
import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.ServiceRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 与服务器的所有请求
 */
public class SystemHttpRequest extends BaseSystem {

    private HttpRequestClient mClient;

    @Override
    public void init(Context context) {
        mClient = new HttpRequestClient(context);
    }

    @Override
    public void destroy() {
        mClient.shutdown();
    }

    /**
     * 登录，body为UserRequestMoudle的json
     */
    public void responseLoginAssess(String body, HttpRequestClient.RequestHttpCallBack callBack) {
        mClient.post("/api/login", body, callBack);
    }

    /**
     * 账号的案件列表
     */
    public void getSurveyList(String accountId, HttpRequestClient.RequestHttpCallBack callBack) {
        // Uri.encode escapes the id inside the query, so "a b&c" is sent as a%20b%26c and cannot
        // add a parameter.
        mClient.get("/api/surveys?accountId=" + Uri.encode(accountId), callBack);
    }

    /**
     * 提交报案信息（ReportInfoBen的json）
     */
    public void startEvidence(String info, HttpRequestClient.RequestHttpCallBack callBack) {
        mClient.post("/api/report/info", info, callBack);
    }

    /**
     * 更改案件状态（ReportStateInfo的json）
     */
    public void changeReportInfo(String info, HttpRequestClient.RequestHttpCallBack callBack) {
        mClient.post("/api/report/state", info, callBack);
    }

    /**
     * 上传截图（UploadShotPic的json）
     */
    public void uploadShotPic(String info, HttpRequestClient.RequestHttpCallBack callBack) {
        mClient.post("/api/report/shot", info, callBack);
    }

    /**
     * 请求视频服务：-1 无此服务，-2 没有坐席在线
     */
    public void postServiceRequests(ServiceRequest request, HttpRequestClient.RequestHttpCallBack callBack) {
        // Serialized with Gson, so the JSON keys are the field names of ServiceRequest.
        mClient.post("/api/service", new Gson().toJson(request), callBack);
    }

    /**
     * 排队人数：-1 请求已不存在
     */
    public void getReuestCount(String requestId, HttpRequestClient.RequestHttpCallBack callBack) {
        // A numeric data value reaches onSuccess as its text, such as "3".
        mClient.get("/api/service/count?requestId=" + Uri.encode(requestId), callBack);
    }

    /**
     * 结束会话
     */
    public void endSession(String requestId, String userAccessToken, HttpRequestClient.RequestHttpCallBack callBack) {
        // Built with JsonObject, so the id and token are escaped as JSON strings rather than
        // pasted into text.
        JsonObject body = new JsonObject();
        body.addProperty("requestId", requestId);
        body.addProperty("userAccessToken", userAccessToken);
        mClient.post("/api/service/end", body.toString(), callBack);
    }

    /**
     * 上传日志文件（SystemLogHelper写的文件）
     */
    public void uploadLogFile(final SystemCommon.onRequestCallBack callBack) {
        // Fetching the log system creates and initializes it if nothing asked for it before.
        File file = SystemManager.getInstance().getSystem(SystemLogHelper.class).getLogFile();
        JsonObject body = new JsonObject();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read into memory at once. readFully throws if the file ends before
            // its reported length, and that also ends in onFail.
            byte[] content = new byte[(int) file.length()];
            in.readFully(content);
            body.addProperty("fileName", file.getName());
            body.addProperty("content", new String(content, "UTF-8"));
        } catch (IOException e) {
            // Read failures, including a missing file, are reported at once on the caller's
            // thread, and no request is made.
            callBack.onFail(e.toString());
            return;
        }
        mClient.post("/api/log", body.toString(), new HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                callBack.onSuccess();
            }

            @Override
            public void onFail(String err, int code) {
                // The numeric code is dropped; onRequestCallBack carries only the message text.
                callBack.onFail(err);
            }
        });
    }
}
