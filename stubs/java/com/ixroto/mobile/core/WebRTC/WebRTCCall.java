// Stand-in for the media engine's per-call object: SDP text from the media asked for, the camera in use, own mute/DTMF/statistics state.
package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebRTCCall {
	private static final String DTMF_TONES = "0123456789*#ABCD";

	private final Call call;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoView localView;
	private VideoView remoteView;
	private Camera camera;
	private int cameraId = Config.defaultCameraMode;
	private Intent captureIntent;
	private int width = 640;
	private int height = 480;
	private int sdpVersion;
	private String localSDP;
	private String remoteSDP;
	// state before the last offer, for rollback
	private String previousLocalSDP;
	private boolean previousSendingVideo;
	private boolean sendingAudio;
	private boolean sendingVideo;
	private boolean receivingVideo;
	private boolean videoEnabled = true;
	private boolean muted;
	private boolean voiceEnabled = true;
	private final StringBuilder dtmfSent = new StringBuilder();
	private long startTime;

	WebRTCCall(Call call) {
		this.call = call;
		if (Config.videoResolution != null) {
			width = Config.videoResolution.width;
			height = Config.videoResolution.height;
		}
	}

	public void initialize(boolean video, boolean audioOnly, VideoView localView, VideoView remoteView) {
		this.localView = localView;
		this.remoteView = remoteView;
		startTime = System.currentTimeMillis();
		setSendingVideo(video && !audioOnly);
	}

	public void createAndSetOutgoingOffer(boolean audio, boolean video, boolean hold, final WebRTCHandler handler) {
		previousLocalSDP = localSDP;
		previousSendingVideo = sendingVideo;
		sendingAudio = audio;
		setSendingVideo(video);
		localSDP = buildSdp(audio, video, hold ? "sendonly" : "sendrecv", audio, video);
		succeed(handler, localSDP);
	}

	/**
	 * Answers the offer's m-lines: audio and video as asked, a video m-line refused (port 0)
	 * when no video is wanted, directions mirrored.
	 */
	public void incomingOffer(String offer, boolean audio, boolean video, WebRTCHandler handler) {
		if (offer == null || !offer.contains("m=")) {
			fail(handler, "Remote offer has no media");
			return;
		}
		previousLocalSDP = localSDP;
		previousSendingVideo = sendingVideo;
		remoteSDP = offer;
		boolean offerAudio = hasMedia(offer, "audio");
		boolean offerVideo = hasMedia(offer, "video");
		String direction = mirror(direction(offer));
		sendingAudio = audio && offerAudio;
		setSendingVideo(video && offerVideo);
		setReceivingVideo(offerVideo && video);
		localSDP = buildSdp(offer.contains("m=audio"), offer.contains("m=video"), direction, sendingAudio, sendingVideo);
		succeed(handler, localSDP);
	}

	public void setLocalOfferRemoteAnswer(String answer, String offer, boolean provisional, WebRTCHandler handler) {
		if (answer == null || !answer.contains("m=")) {
			fail(handler, "Remote answer has no media");
			return;
		}
		remoteSDP = answer;
		setReceivingVideo(hasMedia(answer, "video"));
		succeed(handler, answer);
	}

	public void rollback(boolean audio, boolean video, WebRTCHandler handler) {
		localSDP = previousLocalSDP;
		sendingAudio = audio;
		setSendingVideo(previousSendingVideo && video);
		succeed(handler, localSDP);
	}

	public String getLocalSDP() {
		return localSDP;
	}

	public boolean mute(boolean mute) {
		if (localSDP == null)
			return false;
		muted = mute;
		return true;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setVoiceEnabled(boolean enabled) {
		voiceEnabled = enabled;
	}

	public boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public void setVideoEnabled(boolean enabled) {
		videoEnabled = enabled;
		setSendingVideo(sendingVideo);
	}

	public boolean isVideoEnabled() {
		return videoEnabled && sendingVideo;
	}

	public boolean canSendVideo() {
		return sendingVideo;
	}

	public boolean canReceiveVideo() {
		return receivingVideo;
	}

	public boolean isSendingAudio() {
		return sendingAudio && !muted;
	}

	public boolean sendDTMF(char tone) {
		if (localSDP == null || DTMF_TONES.indexOf(Character.toUpperCase(tone)) < 0)
			return false;
		dtmfSent.append(Character.toUpperCase(tone));
		return true;
	}

	public JSONObject getStatistics() {
		JSONObject statistics = new JSONObject();
		try {
			long duration = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
			statistics.put("duration", duration);
			statistics.put("audioPacketsSent", isSendingAudio() ? duration / 20 : 0);
			statistics.put("videoSending", isVideoEnabled());
			statistics.put("videoReceiving", receivingVideo);
			statistics.put("dtmfSent", dtmfSent.toString());
		} catch (Exception e) {
		}
		return statistics;
	}

	/**
	 * Takes the camera cameraId at size (null: the current size) for the local video.
	 */
	public boolean setCaptureDevice(int cameraId, Camera.Size size) {
		this.cameraId = cameraId;
		captureIntent = null;
		if (size != null) {
			width = size.width;
			height = size.height;
		}
		releaseCamera();
		return !sendingVideo || openCamera();
	}

	/**
	 * Takes the screen (the presenter intent) instead of a camera for the local video.
	 */
	public boolean setCaptureDevice(Intent presenterIntent) {
		releaseCamera();
		captureIntent = presenterIntent;
		setSendingVideo(sendingVideo);
		return true;
	}

	public int getActiveCamera() {
		return cameraId;
	}

	public void changeVideoResolution(int width, int height) {
		this.width = width;
		this.height = height;
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
		}
		renderLocal();
	}

	public Camera.Size getCameraResolution() {
		return camera == null ? null : camera.getParameters().getPreviewSize();
	}

	public void setCameraOrientation(int degrees) {
		if (camera != null)
			camera.setDisplayOrientation(degrees);
	}

	public void setLocalVideoView(VideoView view) {
		localView = view;
		renderLocal();
	}

	public void setRemoteVideoView(VideoView view) {
		remoteView = view;
		setReceivingVideo(receivingVideo);
	}

	public void close() {
		releaseCamera();
		localSDP = null;
	}

	private void setSendingVideo(boolean video) {
		sendingVideo = video;
		if (video && videoEnabled && captureIntent == null) {
			openCamera();
		} else {
			releaseCamera();
		}
		renderLocal();
	}

	private void setReceivingVideo(boolean video) {
		receivingVideo = video;
		if (remoteView != null)
			remoteView.getRenderer().renderFrame(video ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null);
	}

	private void renderLocal() {
		if (localView != null)
			localView.getRenderer().renderFrame(isVideoEnabled() ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null);
	}

	private boolean openCamera() {
		if (camera != null)
			return true;
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
			camera.startPreview();
			WebRTCCallManager.getInstance().setCamera(camera, null);
			return true;
		} catch (RuntimeException e) {
			camera = null;
			return false;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			WebRTCCallManager.getInstance().setCamera(null, camera);
			camera = null;
		}
	}

	private String buildSdp(boolean audioLine, boolean videoLine, String direction, boolean audio, boolean video) {
		String address = InetAddress.getLoopbackAddress().getHostAddress();
		StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this)).append(' ').append(++sdpVersion)
				.append(" IN IP4 ").append(address).append("\r\ns=-\r\nt=0 0\r\n");
		List<String> mids = new ArrayList<String>();
		if (audioLine) {
			sdp.append("m=audio ").append(audio ? 9 : 0).append(" UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 ").append("opus/48000/2").append("\r\n");
			mids.add("audio");
			appendMedia(sdp, "audio", direction, address, 0);
		}
		if (videoLine) {
			sdp.append("m=video ").append(video ? 9 : 0).append(" UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 ").append("VP8/90000").append("\r\n");
			mids.add("video");
			appendMedia(sdp, "video", direction, address, mids.size() - 1);
		}
		if (Config.iceOption == ICEOptions.ICE_TRICKLE) {
			for (int i = 0; i < mids.size(); i++)
				trickle(mids.get(i), i, address);
		}
		return sdp.toString();
	}

	private void appendMedia(StringBuilder sdp, String mid, String direction, String address, int index) {
		sdp.append("c=IN IP4 ").append(address).append("\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n");
		if (Config.iceOption != ICEOptions.ICE_TRICKLE)
			sdp.append("a=").append(candidate(index, address)).append("\r\n");
	}

	private String candidate(int index, String address) {
		return "candidate:" + (index + 1) + " 1 udp 2122260223 " + address + " " + (50000 + index) + " typ host";
	}

	/**
	 * Hands the candidate of one m-line to the call once the SDP is out.
	 */
	private void trickle(final String mid, final int index, final String address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject candidate = new JSONObject();
					candidate.put("sdpMid", mid);
					candidate.put("sdpMLineIndex", index);
					candidate.put("candidate", candidate(index, address));
					call.onIceCandidate(candidate);
				} catch (Exception e) {
				}
			}
		});
	}

	private static boolean hasMedia(String sdp, String media) {
		int index = sdp.indexOf("m=" + media + " ");
		return index >= 0 && !sdp.startsWith("m=" + media + " 0 ", index);
	}

	private static String direction(String sdp) {
		for (String direction : new String[] { "sendonly", "recvonly", "inactive" }) {
			if (sdp.contains("a=" + direction))
				return direction;
		}
		return "sendrecv";
	}

	private static String mirror(String direction) {
		return "sendonly".equals(direction) ? "recvonly" : "recvonly".equals(direction) ? "sendonly" : direction;
	}

	private void succeed(final WebRTCHandler webRTCHandler, final String sdp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webRTCHandler.onSuccess(sdp);
			}
		});
	}

	private void fail(final WebRTCHandler webRTCHandler, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webRTCHandler.onFail(new MobileError(4009, message));
			}
		});
	}
}
