/*
 * Tracks one call's state and reacts to three sources: its session's notifications, the user's
 * requests and the media engine's results. User actions run as dispatched tasks, server requests
 * go through a request adapter, and every outcome reaches the application as a dispatched
 * callback. All state changes pass through changeState, and ENDED is final. dispose runs its
 * cleanup once and removes the call from CallService, which then drops that session's
 * notifications. Hold and video updates go through the operation executor, whose current operation
 * has first claim on answers.
 */
package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.CallOperationBase;
import com.ixroto.mobile.impl.services.call.operations.CallOperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.CallUpdateOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A call: its state, media (the WebRTC call), operation queue and the notifications of its
 * session. Each result reaches the CallApplicationListener through the thread dispatcher.
 */
public class Call implements CallInterface {

	private static final String TAG = "Call";

	/**
	 * Local id: a random UUID that exists from construction, before the server gives a session id.
	 */
	protected String id;
	/**
	 * Server session id: null until setCallId accepts one. CallService matches it against each
	 * notification's sessionData.
	 */
	private String callId;
	protected String remoteSDP;
	protected WebRTCCall webRTCCall;
	protected VideoView localVideoView;
	protected VideoView remoteVideoView;
	protected CallApplicationListener callApplicationInterface;
	protected ThreadDispatcher threadDispatcher = new ThreadDispatcher();
	protected CallOperationExecutor operationExecutor = new CallOperationExecutor();
	/**
	 * The audio and video the user wants; remoteCallUpdate answers remote offers with these local
	 * settings.
	 */
	public MediaAttributes preferedMediaAttributes = new MediaAttributes();

	private String callerName;
	private String callerAddress;
	private String calleeAddress;
	/**
	 * Starts INITIAL; changeState replaces it with a new CallState.
	 */
	private CallState callState = new CallState(CallState.Type.INITIAL, CallState.REASON_NOT_PROVIDED, CallState.STATUS_CODE_NOT_PROVIDED);
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Main-looper handler carrying the repeating audit; dispose clears every pending post on it.
	 */
	private final Handler auditHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null once auditing has started, so entering IN_CALL again (e.g. after a remote unhold)
	 * does not start a second audit loop.
	 */
	private Runnable auditTask;
	/**
	 * Made by the first trickle candidate, possibly while callId is still null; setCallId fills in
	 * the id later.
	 */
	IceCandidateSender iceCandidateSender;

	public Call() {
		id = UUID.randomUUID().toString();
	}

	public Call(String callId) {
		this();
		this.callId = callId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getCallId() {
		return callId;
	}

	/**
	 * Takes the session id the server gave. An id that is empty, or of a call already ended here
	 * (blacklisted), is refused. A call ended before its id came ends that session too.
	 */
	public boolean setCallId(String callId) {
		if (callId == null || callId.length() == 0 || CallService.getInstance().isBlacklisted(callId))
			return false;
		this.callId = callId;
		// Candidates gathered before the id existed can now go out, so the sender gets the id and
		// is told to schedule a send.
		if (iceCandidateSender != null) {
			iceCandidateSender.setCallId(callId);
			iceCandidateSender.scheduleUpdate();
		}
		// An endCall with no id only disposed the call here; the session gets its end request now,
		// with no reason and a handler that ignores the outcome.
		if (callState.getType() == CallState.Type.ENDED)
			sendEndRequest(null, null);
		return true;
	}

	public void setCallerAddress(String callerAddress) {
		this.callerAddress = callerAddress;
	}

	public void setCalleeAddress(String calleeAddress) {
		this.calleeAddress = calleeAddress;
	}

	@Override
	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCallerName() {
		return callerName;
	}

	@Override
	public String getCallerAddress() {
		return callerAddress;
	}

	@Override
	public String getCalleeAddress() {
		return calleeAddress;
	}

	public void setCallApplicationInterface(CallApplicationListener callApplicationInterface) {
		this.callApplicationInterface = callApplicationInterface;
	}

	public CallApplicationListener getCallApplicationListener() {
		return callApplicationInterface;
	}

	public ThreadDispatcher getThreadDispatcher() {
		return threadDispatcher;
	}

	public WebRTCCall getWebRTCCall() {
		return webRTCCall;
	}

	public VideoView getLocalVideoView() {
		return localVideoView;
	}

	public VideoView getRemoteVideoView() {
		return remoteVideoView;
	}

	@Override
	public CallState getCallState() {
		return callState;
	}

	/**
	 * Ignores a repeat of the current state and any change after ENDED, so listeners see each
	 * transition once. Entering IN_CALL starts the audit at most once per call.
	 */
	public void setCallState(CallState.Type type) {
		if (callState.getType() == type || callState.getType() == CallState.Type.ENDED)
			return;
		changeState(new CallState(type, CallState.REASON_NOT_PROVIDED, CallState.STATUS_CODE_NOT_PROVIDED));
		if (type == CallState.Type.IN_CALL && auditTask == null)
			startAudit();
	}

	/**
	 * The field is set before notifying, so both the synchronous property listeners and the
	 * dispatched application callback read the new state from getCallState.
	 */
	private void changeState(final CallState state) {
		CallState old = callState;
		callState = state;
		LogManager.log(Constants.LogLevel.INFO, TAG, "Call " + callId + " state " + old.getType() + " -> " + state.getType());
		propertyChangeSupport.firePropertyChange(Constants.ChangeListenerKey.CALL_STATE.name(), old, state);
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				if (callApplicationInterface != null)
					callApplicationInterface.callStatusChanged(Call.this, state);
			}
		}, this);
	}

	/**
	 * Ends the call here with the given state: media closed, audit and ICE sending stopped, the
	 * call taken off the active calls.
	 */
	public void dispose(CallState state) {
		// Makes dispose run once: a second end, e.g. a callEnd arriving after a local end, neither
		// notifies again nor closes the media twice.
		if (callState.getType() == CallState.Type.ENDED)
			return;
		changeState(state);
		// A null token removes every pending post, so the audit stops even if its next run is
		// already queued.
		auditHandler.removeCallbacksAndMessages(null);
		if (iceCandidateSender != null)
			iceCandidateSender.stop();
		webRTCCall.close();
		// Removal also blacklists the session id, so later notifications for it are dropped.
		CallService.getInstance().removeCall(this);
	}

	/**
	 * Sends the application a two-entry map, e.g. key quality, value good, time 1200 gives
	 * {quality=good, time=1200}; a key named time is overwritten by the time value.
	 */
	public void additionalInfo(String key, String value, long time) {
		final Map<String, String> info = new HashMap<String, String>();
		info.put(key, value);
		info.put("time", String.valueOf(time));
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				if (callApplicationInterface != null)
					callApplicationInterface.callAdditionalInfoChanged(Call.this, info);
			}
		}, this);
	}

	/**
	 * A candidate the media engine found: sent to the server (in batches) with trickle ICE.
	 */
	public void onIceCandidate(JSONObject candidate) {
		if (Config.iceOption != ICEOptions.ICE_TRICKLE || callState.getType() == CallState.Type.ENDED)
			return;
		// The sender may be made while callId is still null; setCallId supplies the id later.
		if (iceCandidateSender == null)
			iceCandidateSender = new IceCandidateSender(callId);
		iceCandidateSender.addCandidate(candidate);
	}

	/**
	 * Repeats every Config.auditFrequence seconds; e.g. 30 gives runs 30 s, 60 s and so on after
	 * IN_CALL, so the first request waits a full period. The loop reschedules even while
	 * Config.isAudit is false, so auditing turned on later applies at the next tick. A failed
	 * audit ends the call, and dispose stops the loop.
	 */
	private void startAudit() {
		auditTask = new Runnable() {
			@Override
			public void run() {
				if (Config.isAudit) {
					RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this, new RestResponseHandler("callControlResponse", "AuditResponse") {
						@Override
						public void onFinish(RestResponse response) {
						}

						@Override
						public void onFail(MobileError error) {
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Audit failed: " + error.getErrorMessage());
							dispose(new CallState(CallState.Type.ENDED, CallState.REASON_ENDED_BY_ERROR_AUDIT, CallState.ENDED_BY_ERROR));
						}
					});
				}
				// Rescheduling does not wait for the audit's handler, so the period runs from tick
				// to tick.
				auditHandler.postDelayed(this, Config.auditFrequence * 1000L);
			}
		};
		auditHandler.postDelayed(auditTask, Config.auditFrequence * 1000L);
	}

	/**
	 * A notification of this call's session.
	 */
	void handleCallNotification(NotificationData notification) {
		String type = notification.getDataString("eventType");
		final String sdp = notification.getDataString("sdp");
		// A missing or non-numeric statusCode counts as 200 for the operation's answer check.
		int statusCode = parseCode(notification.getDataString("statusCode"), 200);
		CallOperationBase operation = operationExecutor.getCurrentOperation();
		LogManager.log(Constants.LogLevel.INFO, TAG, "Notification " + type + " for call " + callId);
		if ("ringing".equals(type)) {
			setCallState(CallState.Type.RINGING);
		} else if ("callEnd".equals(type)) {
			// Here a missing code becomes STATUS_CODE_NOT_PROVIDED rather than 200.
			dispose(new CallState(CallState.Type.ENDED, notification.getDataString("reasonText"),
					parseCode(notification.getDataString("statusCode"), CallState.STATUS_CODE_NOT_PROVIDED)));
		} else if (("callAccepted".equals(type) || "respondCallUpdate".equals(type)) && operation != null && operation.answerReceived(sdp, statusCode)) {
			return;
		} else if ("callAccepted".equals(type)) {
			// The accepted SDP answers the offer this call already made, so the local SDP is
			// passed back as the offer.
			webRTCCall.setLocalOfferRemoteAnswer(sdp, webRTCCall.getLocalSDP(), false, new WebRTCHandler() {
				@Override
				public void onSuccess(String answer) {
					setCallState(CallState.Type.IN_CALL);
					mediaChanged();
				}

				@Override
				public void onFail(MobileError error) {
					dispose(new CallState(CallState.Type.ENDED, error.getErrorMessage(), CallState.ENDED_BY_ERROR));
				}
			});
		} else if ("startCallUpdate".equals(type)) {
			// A pending own operation means both sides are updating at once, so the remote offer
			// is refused.
			remoteCallUpdate(sdp, operation != null);
		}
	}

	/**
	 * The other side's new offer: answered, or refused with 491 while an own update is pending.
	 */
	private void remoteCallUpdate(final String offer, boolean ownUpdatePending) {
		// One handler serves both answer and reject; its failures are only logged and never change
		// the call.
		final RestResponseHandler handler = new RestResponseHandler("callControlResponse", "RespondCallUpdate") {
			@Override
			public void onFinish(RestResponse response) {
			}

			@Override
			public void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Responding to call update failed: " + error.getErrorMessage());
			}
		};
		if (ownUpdatePending) {
			RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(this, webRTCCall.getLocalSDP(), handler);
			return;
		}
		webRTCCall.incomingOffer(offer, preferedMediaAttributes.getLocalAudio(), preferedMediaAttributes.getLocalVideo(), new WebRTCHandler() {
			@Override
			public void onSuccess(String answer) {
				RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(Call.this, answer, handler);
				// The check covers the whole SDP. Examples: IN_CALL with an a=sendonly offer gives
				// REMOTELY_HELD, ON_HOLD with an a=inactive offer gives ON_DOUBLE_HOLD, and a
				// plain offer in REMOTELY_HELD returns to IN_CALL.
				boolean held = offer.contains("a=sendonly") || offer.contains("a=inactive");
				CallState.Type state = callState.getType();
				// Pairs not listed, e.g. a held offer while already REMOTELY_HELD, leave the state
				// unchanged.
				if (held && state == CallState.Type.IN_CALL) {
					setCallState(CallState.Type.REMOTELY_HELD);
				} else if (held && state == CallState.Type.ON_HOLD) {
					setCallState(CallState.Type.ON_DOUBLE_HOLD);
				} else if (!held && state == CallState.Type.REMOTELY_HELD) {
					setCallState(CallState.Type.IN_CALL);
				} else if (!held && state == CallState.Type.ON_DOUBLE_HOLD) {
					setCallState(CallState.Type.ON_HOLD);
				}
				mediaChanged();
			}

			@Override
			public void onFail(MobileError error) {
				// An offer the engine cannot apply is refused the same way as during an own
				// update.
				RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(Call.this, webRTCCall.getLocalSDP(), handler);
			}
		});
	}

	/**
	 * Reports only the local audio and video. The old value is null, so the property listeners are
	 * always notified.
	 */
	private void mediaChanged() {
		final MediaAttributes attributes = getMediaAttributes();
		propertyChangeSupport.firePropertyChange(Constants.ChangeListenerKey.MEDIA_ATTRIBUTES.name(), null, attributes);
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.mediaAttributesChanged(Call.this, attributes);
			}
		}, this);
	}

	/**
	 * parseInt throws on null or non-digits, e.g. 4xx, and then the fallback is returned; 486
	 * parses as 486.
	 */
	private static int parseCode(String code, int fallback) {
		try {
			return Integer.parseInt(code);
		} catch (Exception e) {
			return fallback;
		}
	}

	@Override
	public void holdCall() {
		queueUpdate(CallUpdateOperation.UpdateType.HOLD);
	}

	@Override
	public void unHoldCall() {
		queueUpdate(CallUpdateOperation.UpdateType.UNHOLD);
	}

	@Override
	public void videoStart() {
		queueUpdate(CallUpdateOperation.UpdateType.VIDEO_START);
	}

	@Override
	public void videoStop() {
		queueUpdate(CallUpdateOperation.UpdateType.VIDEO_STOP);
	}

	/**
	 * Hold, unhold and video start and stop differ only in the update type; each operation is
	 * built and queued from a dispatched task, not on the caller's thread.
	 */
	private void queueUpdate(final CallUpdateOperation.UpdateType type) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				operationExecutor.addOperationToQueue(new CallUpdateOperation(Call.this, type));
			}
		});
	}

	@Override
	public void mute() {
		setMute(true);
	}

	@Override
	public void unMute() {
		setMute(false);
	}

	/**
	 * The mute property fires only when the engine reports success. The application always gets
	 * exactly one callback, succeed or failed for mute or unmute, with error 4005 when the engine
	 * refused.
	 */
	private void setMute(final boolean mute) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				final boolean done = webRTCCall.mute(mute);
				if (done)
					propertyChangeSupport.firePropertyChange(Constants.ChangeListenerKey.MUTE.name(), !mute, mute);
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						MobileError error = new MobileError(4005, "mute is not available without media");
						if (mute && done) {
							callApplicationInterface.muteCallSucceed(Call.this);
						} else if (mute) {
							callApplicationInterface.muteCallFailed(Call.this, error);
						} else if (done) {
							callApplicationInterface.unMuteCallSucceed(Call.this);
						} else {
							callApplicationInterface.unMuteCallFailed(Call.this, error);
						}
					}
				}, Call.this);
			}
		});
	}

	@Override
	public boolean isMute() {
		return webRTCCall.isMuted();
	}

	@Override
	public void endCall() throws MobileException {
		endCall(null);
	}

	/**
	 * Ends the call; reason goes with the request.
	 */
	@Override
	public void endCall(final String reason) throws MobileException {
		// Checked on the caller's thread, so an endCall after the end throws at once instead of
		// being queued.
		if (callState.getType() == CallState.Type.ENDED)
			throw new MobileException(4005, "endCall is not available when the call is ended");
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				final CallState ended = new CallState(CallState.Type.ENDED, CallState.REASON_ENDED_BY_LOCAL, CallState.ENDED_BY_LOCAL);
				if (callId == null) {
					// no session yet: ended here, setCallId ends the session when it comes
					dispose(ended);
					endCallSucceeded();
					return;
				}
				// The call is disposed and success reported only once the end request succeeds. On
				// failure it keeps its state and the application gets endCallFailed.
				sendEndRequest(reason, new RestResponseHandler("callControlResponse", "EndCallResponse") {
					@Override
					public void onFinish(RestResponse response) {
						dispose(ended);
						endCallSucceeded();
					}

					@Override
					public void onFail(final MobileError error) {
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								callApplicationInterface.endCallFailed(Call.this, error);
							}
						}, Call.this);
					}
				});
			}
		});
	}

	private void endCallSucceeded() {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callApplicationInterface.endCallSucceeded(Call.this);
			}
		}, this);
	}

	/**
	 * A null handler, as setCallId passes, is replaced by one that ignores both outcomes; the
	 * reason may be null.
	 */
	private void sendEndRequest(String reason, RestResponseHandler handler) {
		if (handler == null) {
			handler = new RestResponseHandler("callControlResponse", "EndCallResponse") {
				@Override
				public void onFinish(RestResponse response) {
				}

				@Override
				public void onFail(MobileError error) {
				}
			};
		}
		RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(this, handler, reason);
	}

	/**
	 * Registers a new JoinCall built from both session ids with this call's application listener;
	 * this call's own state is not changed.
	 */
	@Override
	public void join(final CallInterface call, final VideoView localSurfaceView, final VideoView remoteSurfaceView) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				CallService.getInstance().addCall(new JoinCall(getCallId(), call.getCallId(), localSurfaceView, remoteSurfaceView, callApplicationInterface));
			}
		});
	}

	/**
	 * Success or failure of the transfer reaches the application through the dispatcher; the call
	 * state is not changed here.
	 */
	@Override
	public void transferCall(final String destination) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				RequestAdapterFactory.createRequestAdapter().sendTransferRequest(Call.this, destination, new RestResponseHandler("callControlResponse", "TransferResponse") {
					@Override
					public void onFinish(RestResponse response) {
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								callApplicationInterface.transferCallSucceed(Call.this);
							}
						}, Call.this);
					}

					@Override
					public void onFail(final MobileError error) {
						threadDispatcher.dispatchCallback(new Runnable() {
							@Override
							public void run() {
								callApplicationInterface.transferCallFailed(Call.this, error);
							}
						}, Call.this);
					}
				});
			}
		});
	}

	@Override
	public boolean sendDTMF(char tone) {
		return webRTCCall.sendDTMF(tone);
	}

	@Override
	public void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(key.name(), listener);
	}

	@Override
	public void changeVideoResolution(int width, int height) {
		webRTCCall.changeVideoResolution(width, height);
	}

	@Override
	public Camera.Size getCameraResolution() {
		return webRTCCall.getCameraResolution();
	}

	/**
	 * Statistics are read on the caller's thread; only their delivery is dispatched.
	 */
	@Override
	public void getRTPStatistics(final RTPStatisticsHandler callback) {
		final JSONObject statistics = webRTCCall.getStatistics();
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				callback.onRTPStatisticsReceived(statistics);
			}
		}, this);
	}

	@Override
	public void setVoiceEnabled(boolean voiceEnabled) {
		webRTCCall.setVoiceEnabled(voiceEnabled);
	}

	@Override
	public boolean isVoiceEnabled() {
		return webRTCCall.isVoiceEnabled();
	}

	@Override
	public boolean isVideoEnabled() {
		return webRTCCall.isVideoEnabled();
	}

	@Override
	public void setCaptureDevice(int cameraId, Camera.Size videoSize, ProcessListener processListener) {
		captureDeviceResult(webRTCCall.setCaptureDevice(cameraId, videoSize), processListener);
	}

	@Override
	public void setCaptureDevice(Intent presenterIntent, ProcessListener processListener) {
		captureDeviceResult(webRTCCall.setCaptureDevice(presenterIntent), processListener);
	}

	/**
	 * The engine step already ran on the caller's thread. Its true or false becomes onSuccess or
	 * onFail with error 4010, delivered through the dispatcher.
	 */
	private void captureDeviceResult(final boolean done, final ProcessListener processListener) {
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				if (done) {
					processListener.onSuccess();
				} else {
					processListener.onFail(new MobileError(4010, "Capture device could not be opened"));
				}
			}
		}, this);
	}

	/**
	 * Also kept here, so getRemoteVideoView returns the view given to the engine.
	 */
	@Override
	public void setRemoteVideoView(VideoView remoteView) {
		remoteVideoView = remoteView;
		webRTCCall.setRemoteVideoView(remoteView);
	}

	@Override
	public void setLocalVideoView(VideoView localView) {
		localVideoView = localView;
		webRTCCall.setLocalVideoView(localView);
	}

	@Override
	public int getActiveCamera() {
		return webRTCCall.getActiveCamera();
	}

	@Override
	public void setVideoEnabled(boolean videoEnabled) {
		webRTCCall.setVideoEnabled(videoEnabled);
	}

	@Override
	public boolean canSendVideo() {
		return webRTCCall.canSendVideo();
	}

	@Override
	public boolean canReceiveVideo() {
		return webRTCCall.canReceiveVideo();
	}

	/**
	 * Built fresh from the engine on each call. Local audio is whether audio is being sent, and
	 * local video is whether video is enabled; no other field is set.
	 */
	@Override
	public MediaAttributes getMediaAttributes() {
		MediaAttributes attributes = new MediaAttributes();
		attributes.setLocalAudio(webRTCCall.isSendingAudio());
		attributes.setLocalVideo(webRTCCall.isVideoEnabled());
		return attributes;
	}
}
