/*
 * Keeps the device's active calls and routes call notifications to them by sessionData. The single
 * instance subscribes its receiver on the first getInstance, so notifications arrive only once
 * something has asked for the service. A "call" event creates an IncomingCall and tells the
 * application; any other event goes to the call whose getCallId matches. Removing an ended call
 * blacklists its session id, which also makes Call.setCallId refuse that id.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The calls of this device. "call" notifications become incoming calls; the others go to the
 * call of their session. Notifications of a session ended here (blacklisted) are dropped.
 */
public class CallService implements CallServiceInterface {

	private static final String TAG = "CallService";
	private static CallService instance;

	private CallApplicationListener callApplicationListener;
	/**
	 * Every call from creation until dispose, including outgoing calls that have no session id
	 * yet.
	 */
	private final ArrayList<Call> activeCalls = new ArrayList<Call>();
	/**
	 * Session ids of calls removed here; they stay until removeFromBlacklist.
	 */
	private final HashSet<String> blacklist = new HashSet<String>();

	private final MessageReceiver callReceiver = new MessageReceiver("call") {
		@Override
		public void handleNotification(NotificationData messages) {
			onCallNotification(messages);
		}
	};

	public static synchronized CallService getInstance() {
		if (instance == null) {
			instance = new CallService();
			instance.callReceiver.subscribe();
		}
		return instance;
	}

	/**
	 * Path piece of the call service in SPiDR urls.
	 */
	public static String getServiceTypeName() {
		return "/callControl";
	}

	private void onCallNotification(NotificationData notification) {
		String type = notification.getDataString("eventType");
		String sessionId = notification.getDataString("sessionData");
		// A notification without sessionData has no call to reach, so it is dropped like a
		// blacklisted one.
		if (sessionId == null || isBlacklisted(sessionId)) {
			LogManager.log(Constants.LogLevel.INFO, TAG, "Notification " + type + " dropped for session " + sessionId);
			return;
		}
		if ("call".equals(type)) {
			// With no listener to tell, the incoming call is not created or added.
			if (callApplicationListener == null) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming call dropped: no call application listener");
				return;
			}
			final IncomingCall call = new IncomingCall(callApplicationListener, new IncomingCallNotification(notification));
			addCall(call);
			call.getThreadDispatcher().dispatchCallback(new Runnable() {
				@Override
				public void run() {
					call.getCallApplicationListener().incomingCall(call);
				}
			}, call);
			return;
		}
		// Iterates a copy, because handling a callEnd disposes the call and removes it from
		// activeCalls during the loop.
		for (Call call : new ArrayList<Call>(activeCalls)) {
			if (sessionId.equals(call.getCallId())) {
				call.handleCallNotification(notification);
				return;
			}
		}
		LogManager.log(Constants.LogLevel.INFO, TAG, "No call for notification " + type + " of session " + sessionId);
	}

	@Override
	public void createOutgoingCall(String calleeAddress, CallApplicationListener appListener, OutgoingCallCreateInterface callListener) {
		createOutgoingCall(calleeAddress, null, null, appListener, callListener);
	}

	@Override
	public void createOutgoingCall(String calleeAddress, String callerName, CallApplicationListener appListener, OutgoingCallCreateInterface callListener) {
		createOutgoingCall(calleeAddress, null, callerName, appListener, callListener);
	}

	/**
	 * Creates the call (an AnonymousCall under an anonymous login) and hands it to callListener.
	 */
	@Override
	public void createOutgoingCall(String calleeAddress, String callerAddress, String callerName, CallApplicationListener appListener,
			final OutgoingCallCreateInterface callListener) {
		// The session id starts null and arrives later through setCallId; the call is in
		// activeCalls before callListener hears of it.
		final OutgoingCall call = Config.loginType == Constants.LoginType.ANONYMOUS
				? new AnonymousCall(null, callerAddress, calleeAddress, appListener)
				: new OutgoingCall(null, callerAddress, calleeAddress, appListener);
		call.setCallerName(callerName);
		call.setCallerAddress(callerAddress);
		call.setCalleeAddress(calleeAddress);
		addCall(call);
		ThreadManager.getInstance().dispatchToApp(new Runnable() {
			@Override
			public void run() {
				callListener.callCreated(call);
			}
		});
	}

	@Override
	public void rotateCameraOrientationToPosition(ScreenOrientation screenOrientation) {
		// Applies the same degrees to every active call, e.g. LANDSCAPE gives 90, including calls
		// still connecting.
		for (Call call : activeCalls) {
			call.getWebRTCCall().setCameraOrientation(screenOrientation.getDegrees());
		}
	}

	@Override
	public void setCallApplication(CallApplicationListener callApplicationListener) {
		this.callApplicationListener = callApplicationListener;
	}

	@Override
	public ImmutableList getActiveCalls() {
		return new ImmutableList(activeCalls);
	}

	void addCall(Call call) {
		activeCalls.add(call);
	}

	/**
	 * Takes an ended call off the active calls; its session's later notifications are dropped.
	 */
	void removeCall(Call call) {
		activeCalls.remove(call);
		// A call ended before it got a session id leaves nothing to blacklist.
		if (call.getCallId() != null)
			blacklist.add(call.getCallId());
	}

	boolean isBlacklisted(String callId) {
		return blacklist.contains(callId);
	}

	/**
	 * After removal, setCallId accepts the id again and notifications for that session are routed
	 * again.
	 */
	public void removeFromBlacklist(String callId) {
		blacklist.remove(callId);
	}
}
