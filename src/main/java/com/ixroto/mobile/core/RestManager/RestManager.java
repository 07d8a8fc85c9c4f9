/*
 * Sends each request on one shared background thread, so requests run one at a time in the order
 * they were submitted. Each outcome is posted to the main looper. execute catches every exception
 * from send and turns it into a MobileError, so the handler gets exactly one callback per request.
 * send reads the whole response body into memory before returning.
 */
package com.ixroto.mobile.core.RestManager;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs REST requests over HttpURLConnection on a worker thread; the handler is called on the main
 * thread. A status of 400 or more is a failure with the body's "message", when it has one.
 */
public class RestManager {
	private static final String TAG = "RestManager";
	private static RestManager instance;
	/**
	 * A single worker thread means a slow request delays every request queued behind it.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Synchronized, so two threads calling at once get the same lazily created instance.
	 */
	public static synchronized RestManager getInstance() {
		if (instance == null)
			instance = new RestManager();
		return instance;
	}

	public void execute(final RestRequest request, final RestResponseHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				RestResponse response = null;
				MobileError error = null;
				try {
					response = send(request);
					// An error status still yields a full response, so its body can be read; e.g.
					// 404 with {"message":"gone"} fails as code 404 with the text gone.
					if (response.getStatusCode() >= 400) {
						error = new MobileError(response.getStatusCode(), messageOf(response));
					}
				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, request.getMethod() + " " + request.getUrl() + " failed: " + e);
					// Any exception from send (connect, timeout, read) maps to code 4006; valueOf
					// turns a null message into the text null.
					error = new MobileError(4006, String.valueOf(e.getMessage()));
				}
				final RestResponse result = response;
				final MobileError failure = error;
				// The callback runs on the UI thread, whatever thread finished the request.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							handler.onFail(failure);
						} else {
							handler.onFinish(result);
						}
					}
				});
			}
		});
	}

	private RestResponse send(RestRequest request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setRequestMethod(request.getMethod());
		// Either timeout throws, which execute reports as a failure: 10 seconds to connect, 30 to
		// wait for data.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Accept", "application/json");
		if (Config.userName != null && Config.password != null) {
			String credentials = Config.userName + ":" + Config.password;
			// NO_WRAP keeps the Base64 text on one line, so the header is not split.
			connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		}
		if (request.getBody() != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBody().toString().getBytes("UTF-8"));
			out.close();
		}
		LogManager.log(Constants.LogLevel.TRACE, TAG, request.getMethod() + " " + request.getUrl());
		int status = connection.getResponseCode();
		// getInputStream throws for error statuses, so those are read from getErrorStream, which
		// may be null and then gives an empty body.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			in.close();
		}
		connection.disconnect();
		return new RestResponse(status, body.toString("UTF-8"));
	}

	private static String messageOf(RestResponse response) {
		try {
			// getString throws when the body is not JSON or has no message string, giving e.g.
			// HTTP 503 instead.
			return new JSONObject(response.getResponseBody()).getString("message");
		} catch (Exception e) {
			return "HTTP " + response.getStatusCode();
		}
	}
}
