/*
 * Builds and sends one REST exchange through the mobile SDK's RestManager. A caller passes a
 * method, a route followed by any "&name=value" pieces from param(), and an optional body from
 * json(). url() splits the route from those pieces and puts the configured token first in the
 * query. send() picks the request type and turns the response into a JSONObject or a failure code
 * for a Callback, and the KandyResponseListener overload reduces that to plain success or failure.
 */
package com.ixroto.kandy.internal.rest;

import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange with the gateway's Kandy routes ("<host>/kandy/<path>"), with the session's token
 * as the "key" query parameter. Results come on the main thread.
 */
public final class KandyRequest {

    /** Failure code when the answer is not JSON. */
    public static final int BAD_RESPONSE = 9952;
    /** Failure code of a transfer that was cancelled. */
    public static final int CANCELED = 9953;

    /**
     * Low-level result: the parsed body on success, or a code and message on failure, BAD_RESPONSE
     * among the possible codes.
     */
    public interface Callback {
        void onRequestSucceeded(JSONObject body);

        void onRequestFailed(int code, String err);
    }

    private KandyRequest() {
    }

    /**
     * A JSON object of the given names and values; a null value leaves its name out.
     */
    public static JSONObject json(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Entries are read in pairs, name then value, and each name must be a String or the
            // cast fails.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // org.json throws JSONException for values it cannot hold, such as a non-finite
            // number. It is rethrown unchecked so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * "&name=value" with the value encoded.
     */
    public static String param(String name, String value) {
        // The leading "&" marks where url() will split the route. For example, param("user_id", "a
        // b") gives "&user_id=a%20b".
        return "&" + name + "=" + Uri.encode(value);
    }

    /**
     * "<host>/kandy/<route>?key=<token>" and the parameters that follow the route in path.
     */
    private static String url(String path) {
        String token = Configuration.getInstance().getKandyToken();
        // For example, "provision/user&user_id=x" becomes
        // "<host>/kandy/provision/user?key=<token>&user_id=x". A null token gives an empty key,
        // and key always comes first in the query.
        int params = path.indexOf('&');
        return Kandy.getHostUrl() + "/kandy/" + (params < 0 ? path : path.substring(0, params))
                + "?key=" + Uri.encode(token == null ? "" : token) + (params < 0 ? "" : path.substring(params));
    }

    /**
     * @param method "GET", "POST" or "DELETE"
     * @param path the route under "kandy/", query parameters added with {@link #param}
     */
    public static void send(String method, String path, JSONObject body, final Callback callback) {
        String url = url(path);
        RestRequest request;
        // Any method other than GET or DELETE is sent as POST, and a null body is replaced by an
        // empty object.
        if ("GET".equals(method)) {
            request = RestRequestFactory.createRestGetRequest(url);
        } else if ("DELETE".equals(method)) {
            request = RestRequestFactory.createRestDeleteRequest(url);
        } else {
            request = RestRequestFactory.createRestPostRequest(body == null ? new JSONObject() : body, url);
        }
        RestManager.getInstance().execute(request, new RestResponseHandler("kandy", path) {
            @Override
            public void onFinish(RestResponse response) {
                String text = response.getResponseBody();
                try {
                    // An empty body counts as success with an empty object. Text that is not JSON
                    // fails with BAD_RESPONSE and the parser's message.
                    callback.onRequestSucceeded(TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text));
                } catch (JSONException e) {
                    callback.onRequestFailed(BAD_RESPONSE, e.getMessage());
                }
            }

            @Override
            public void onFail(MobileError error) {
                callback.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    public static void send(String method, String path, JSONObject body, final KandyResponseListener listener) {
        // Drops the response body: the listener hears only success, or the code and message. A
        // null listener is allowed.
        send(method, path, body, new Callback() {
            @Override
            public void onRequestSucceeded(JSONObject result) {
                if (listener != null) {
                    listener.onRequestSucceded();
                }
            }

            @Override
            public void onRequestFailed(int code, String err) {
                if (listener != null) {
                    listener.onRequestFailed(code, err);
                }
            }
        });
    }
}
