/*
 * Per-domain publish and subscribe for notifications. Receivers add themselves to a static map
 * keyed by domain with subscribe and leave with unsubscribe. deliver wraps the data once and calls
 * every receiver of that domain in subscription order.
 */
package com.ixroto.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives the notifications of one domain once subscribed. Notifications are handed over on the
 * main thread.
 */
public abstract class MessageReceiver {

	/**
	 * Shared by all receivers and used as its own lock for every read and change.
	 */
	private static final HashMap<String, List<MessageReceiver>> receivers = new HashMap<String, List<MessageReceiver>>();

	private final String domain;

	public MessageReceiver(String domain) {
		this.domain = domain;
	}

	public void subscribe() {
		synchronized (receivers) {
			List<MessageReceiver> list = receivers.get(domain);
			if (list == null) {
				list = new ArrayList<MessageReceiver>();
				receivers.put(domain, list);
			}
			// A second subscribe of the same receiver is a no-op, so it is never called twice for
			// one notification.
			if (!list.contains(this))
				list.add(this);
		}
	}

	public void unsubscribe() {
		synchronized (receivers) {
			List<MessageReceiver> list = receivers.get(domain);
			if (list != null)
				list.remove(this);
		}
	}

	public abstract void handleNotification(NotificationData messages);

	/**
	 * Hands data to every receiver subscribed to domain.
	 */
	public static void deliver(String domain, JSONObject data) {
		List<MessageReceiver> list;
		synchronized (receivers) {
			list = receivers.get(domain);
			// Takes a snapshot under the lock and delivers outside it, so handlers may subscribe
			// or unsubscribe during delivery; an unknown domain delivers to no one.
			list = list == null ? new ArrayList<MessageReceiver>() : new ArrayList<MessageReceiver>(list);
		}
		// One NotificationData is shared by all receivers of this delivery.
		NotificationData notification = new NotificationData(data);
		for (MessageReceiver receiver : list) {
			receiver.handleNotification(notification);
		}
	}
}
