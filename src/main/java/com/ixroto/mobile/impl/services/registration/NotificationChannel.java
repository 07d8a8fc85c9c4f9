/*
 * Wraps one web socket client whose callbacks arrive on a socket thread; each is posted to the
 * main handler, so the flag checks and listener calls run on the main thread. The first successful
 * open reports to the OpenListener, and any later open is a reconnection. A close before any open
 * reports failure once and stops. A close after an open schedules a reconnect. close() stops all
 * of this.
 */
package com.ixroto.mobile.impl.services.registration;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URI;

import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The gateway's notification web socket. Each text message {"domain": d, "data": {...}} goes to
 * the MessageReceivers of d on the main thread. A lost connection is opened again; each reopening
 * is an "internetConnectionEvent" in the "registration" domain.
 */
class NotificationChannel {
	private static final String TAG = "NotificationChannel";
	/**
	 * Milliseconds to wait before reconnecting after a lost connection.
	 */
	private static final long RECONNECT_DELAY = 1000;

	interface OpenListener {
		void opened();

		void failed(String reason);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient client;
	private OpenListener openListener;
	/**
	 * Set by close() and also after a failed first open, so later closes neither retry nor report
	 * again.
	 */
	private boolean closedByUser;
	private boolean everOpened;

	void open(String channelId, OpenListener listener) {
		String url = (Config.securedWSProtocol ? "wss://" : "ws://") + Configuration.getInstance().getWebSocketServerIp()
				+ (Config.webSocketServerPort == 0 ? "" : ":" + Config.webSocketServerPort) + "/websocket/" + channelId;
		openListener = listener;
		client = new WebSocketClient(URI.create(url)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!everOpened) {
							everOpened = true;
							openListener.opened();
						} else {
							LogManager.log(Constants.LogLevel.INFO, TAG, "Notification channel connected again");
							JSONObject event = new JSONObject();
							try {
								event.put("eventType", "internetConnectionEvent");
							} catch (Exception e) {
							}
							MessageReceiver.deliver("registration", event);
						}
					}
				});
			}

			@Override
			public void onMessage(String message) {
				try {
					JSONObject json = new JSONObject(message);
					// A message that is not valid JSON, or lacks domain or data, is logged and
					// dropped rather than delivered.
					final String domain = json.getString("domain");
					final JSONObject data = json.getJSONObject("data");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							MessageReceiver.deliver(domain, data);
						}
					});
				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification could not be parsed: " + message);
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Notification channel closed: " + code + " " + reason);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (closedByUser)
							return;
						if (!everOpened) {
							closedByUser = true;
							openListener.failed("Notification channel could not be opened");
							return;
						}
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Checked again when the delay ends, because close() may have been
								// called while waiting.
								if (!closedByUser)
									client.reconnect();
							}
						}, RECONNECT_DELAY);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification channel error: " + ex);
			}
		};
		// Uses Config.webSocketIdleTimeout, 30 by default, which the socket library takes as
		// seconds.
		client.setConnectionLostTimeout(Config.webSocketIdleTimeout);
		if (Config.securedWSProtocol)
			client.setSocketFactory(SSLSocketFactory.getDefault());
		client.connect();
	}

	void close() {
		closedByUser = true;
		if (client != null)
			client.close();
	}
}
