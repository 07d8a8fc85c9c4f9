/*
 * Sends GET and POST requests to the address kept in shared preferences and turns each answer into
 * exactly one callback. get and post both go through request, which reads the address on the
 * caller's thread and connects on a pooled worker. Transport errors end there with ERR_NETWORK;
 * every answer that was read goes through handleAnswer.
 */
package com.calroria.picctwo.https;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the app's server. The address is the ip and port ShowIpControlDialog saves. The
 * server answers {"code": 0, "message": "...", "data": ...}; code 0 hands data to onSuccess (text
 * as is, other JSON as JSON text), any other code goes to onFail with that code. Callbacks run on
 * a worker thread.
 */
public class HttpRequestClient {

    /**
     * 网络不通或超时
     */
    public static final int ERR_NETWORK = -100;
    /**
     * 返回数据无法解析
     */
    public static final int ERR_DATA = -101;

    /**
     * IP names both the preferences file and the host key inside it; PORT is a key in the same
     * file.
     */
    private static final String IP = "ip";
    private static final String PORT = "port";

    private SharedPreferences mSp;

    /**
     * Cached pool: each pending request gets an idle or new thread, so requests run in parallel
     * and may finish in any order.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool();

    public interface RequestHttpCallBack {
        void onSuccess(String json);

        void onFail(String err, int code);
    }

    public HttpRequestClient(Context context) {
        mSp = context.getSharedPreferences(IP, Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        return "http://" + mSp.getString(IP, "") + ":" + mSp.getString(PORT, "");
    }

    public void get(String path, RequestHttpCallBack callBack) {
        request("GET", path, null, callBack);
    }

    public void post(String path, String body, RequestHttpCallBack callBack) {
        request("POST", path, body, callBack);
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    private void request(final String method, final String path, final String body, final RequestHttpCallBack callBack) {
        final String url = getBaseUrl() + path;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    status = conn.getResponseCode();
                    // A status of 400 or more carries its body on the error stream, which keeps
                    // the server's message for handleAnswer. Either stream may be null, which
                    // counts as an empty body.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    text = in == null ? "" : readAll(in);
                    conn.disconnect();
                } catch (IOException | RuntimeException e) {
                    callBack.onFail(e.toString(), ERR_NETWORK);
                    return;
                }
                handleAnswer(status, text, callBack);
            }
        });
    }

    /**
     * 解析服务器返回
     */
    static void handleAnswer(int status, String text, RequestHttpCallBack callBack) {
        JsonObject answer;
        try {
            answer = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            // Text that is not a JSON object fails here. A status 500 with an HTML page goes to
            // onFail with 500, and a status 200 with unreadable text goes with ERR_DATA.
            callBack.onFail(text, status >= 400 ? status : ERR_DATA);
            return;
        }
        // Without a code field the status decides: 404 with {"message":"x"} gives onFail("x",
        // 404), while 200 with {"data":5} counts as code 0 and yields onSuccess("5").
        int code = answer.has("code") ? answer.get("code").getAsInt() : (status >= 400 ? status : 0);
        if (code != 0) {
            callBack.onFail(answer.has("message") ? answer.get("message").getAsString() : text, code);
            return;
        }
        // A missing or JSON null data gives onSuccess(""). A string primitive arrives without
        // quotes, so "abc" becomes abc, and an object such as {"a":1} arrives as its JSON text.
        JsonElement data = answer.get("data");
        if (data == null || data.isJsonNull()) {
            callBack.onSuccess("");
        } else if (data.isJsonPrimitive()) {
            callBack.onSuccess(data.getAsString());
        } else {
            callBack.onSuccess(data.toString());
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The body is gathered in memory and decoded as UTF-8 only at the end, so multi-byte
        // characters split across 4096-byte reads stay intact.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
