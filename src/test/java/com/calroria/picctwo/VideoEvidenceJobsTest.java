/*
 * Exercises each job of the video evidence screen end to end. Every test opens the screen through
 * the base class, which waits for the service request, and most then have the agent place a video
 * call through the gateway. The test plays the agent by pushing control chats and reading the
 * chats the app posted back. Assertions look at the app server's cases, requests and stored files,
 * the gateway's request log, and the toasts, dialogs, audio and camera state on the device.
 */
package com.calroria.picctwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.view.activity.ShowClaimFromActivity;
import com.calroria.picctwo.widget.EndEvidenceDialog;
import com.calroria.picctwo.widget.ShowClaimFormDialog;
import com.calroria.picctwo.widget.ShowPaySumDialog;
import com.google.gson.JsonObject;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * One test a job of the video evidence session, against the gateway and app server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEvidenceJobsTest extends VideoEvidenceTestBase {

    /**
     * This is looked up on every call because AppTestBase destroys all systems after each test, so
     * no reference should outlive a test.
     */
    private SystemKandy kandy() {
        return SystemManager.getInstance().getSystem(SystemKandy.class);
    }

    @Test
    public void waitingLogsInRequestsServicePlaysAndShowsQueue() {
        open();
        assertTrue(Kandy.getAccess().isLoggedIn());
        // Request 0 is the one open waited for; its userInfo must carry case F1's flow id and the
        // coordinates the base class planted in the location system.
        JsonObject info = mServer.requests().get(0).body.getAsJsonObject("userInfo");
        assertEquals("F1", info.get("flowId").getAsString());
        assertEquals("116.4", info.get("longitude").getAsString());
        assertEquals("39.9", info.get("latitude").getAsString());
        // The base's provider gives every media source a 1000 ms duration, so the waiting audio
        // reaches STARTED quickly. idleFor then moves the looper clock 1 s so delayed main-thread
        // tasks, which plain idling never reaches, can run.
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        idleFor(1000);
        TextView num = activity.findViewById(R.id.num);
        waitFor(() -> num.getVisibility() == View.VISIBLE);
        // The count becomes visible showing 0, and the video icon stays hidden while waiting.
        assertEquals("0", num.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.video_icon).getVisibility());
    }

    @Test
    public void agentCallIsAcceptedWithVideoAndEndsWithToast() throws Exception {
        openInCall();
        // Answering must keep the call a video call, force landscape and turn the speaker on.
        assertTrue(kandy().getmCurrentCall().isVideoCall());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        // A plug broadcast with state 1 must take audio off the speaker, and state 0 must put it
        // back; idle(50) gives the receiver time to run on the main looper.
        mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(50);
        assertFalse(audio.isSpeakerphoneOn());
        mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(50);
        assertTrue(audio.isSpeakerphoneOn());
        agentEnd();
        // Ending the call from the agent's side must close the screen with the text RulesTest
        // expects from getTermaintedMsg(200).
        waitFor(() -> activity.isFinishing());
        assertEquals("坐席已结束视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlMessagesShootTheScreenAndAnswerThePayDialog() throws Exception {
        openInCall();
        // The order carries all four keys, and RulesTest shows that a missing key takes no
        // picture. The shot lands as exactly one file under PiccShot, and dir.list() stays null
        // until that directory exists.
        agentSays("{\"subType\":{\"forensicsScreenshot\":{\"isShot\":\"0\",\"location\":\"l\",\"lossId\":\"1\",\"reportId\":\"R1\"}}}");
        File dir = new File(Environment.getExternalStorageDirectory(), "PiccShot");
        waitFor(() -> dir.list() != null && dir.list().length == 1);
        // One loss option with an amount opens the pay dialog; agreeing must post a signatureState
        // chat with state agree back to the agent.
        agentSays("{\"subType\":{\"lossRoport\":{\"lossAssOptionDatas\":[{\"handleOpinions\":\"换前杠\",\"amountMoney\":\"1200\",\"carNumber\":\"京A12345\"}]}}}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowPaySumDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.agreenn).performClick();
        waitFor(() -> agentGot().contains("{\"signatureState\":{\"state\":\"agree\"}}"));
    }

    @Test
    public void photoIsUploadedWithTheFlowId() {
        openInCall();
        // Once the upload toast shows, the button must be clickable again and the server must hold
        // exactly one file named with flow id F1.
        activity.findViewById(R.id.camera).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.camera).isClickable());
        assertEquals(1, serverFiles("shot-F1-"));
    }

    @Test
    public void flashlightFollowsTheCameraInUse() throws Exception {
        // A back-facing camera with id 0 is registered before the screen opens, so the torch can
        // later be driven through CameraManager.
        CameraManager manager = (CameraManager) mApp.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(manager).addCamera("0", back);
        openInCall();
        ImageView light = activity.findViewById(R.id.light);
        light.performClick();
        // On the back camera the light goes through the call's Camera parameters: torch on, then
        // off, with the icon swapped to light_on.
        assertEquals(KandyCameraInfo.FACING_BACK, kandy().getmCurrentCall().getCameraForVideo());
        Camera camera = WebRTCCallManager.getInstance().getCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.light_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // After the switch the front camera is in use, so the next click must turn on camera 0's
        // torch through CameraManager instead.
        activity.findViewById(R.id.switchcamera).performClick();
        waitFor(() -> activity.findViewById(R.id.switchcamera).isClickable());
        assertEquals(KandyCameraInfo.FACING_FRONT, kandy().getmCurrentCall().getCameraForVideo());
        light.performClick();
        assertTrue(shadowOf(manager).getTorchMode("0"));
    }

    @Test
    public void switchCameraWaitsForTheCall() {
        openInCall();
        View button = activity.findViewById(R.id.switchcamera);
        assertEquals(KandyCameraInfo.FACING_BACK, kandy().getmCurrentCall().getCameraForVideo());
        button.performClick();
        // The button is disabled while the switch runs, and it is enabled again only with the call
        // on the front camera.
        assertFalse(button.isClickable());
        waitFor(button::isClickable);
        assertEquals(KandyCameraInfo.FACING_FRONT, kandy().getmCurrentCall().getCameraForVideo());
    }

    @Test
    public void hangUpAsksReportsTbcTellsTheAgentAndCloses() {
        openInCall();
        activity.findViewById(R.id.hangup).performClick();
        // Hanging up asks first through EndEvidenceDialog. Confirming must close the screen, set
        // case F1 to tbc on the server, send the reporter chat to the agent and toast the text for
        // 9901.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EndEvidenceDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.end_ok).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("tbc", mServer.findCase("F1").state);
        assertTrue(agentGot().contains("{\"reporter\":{\"channelType\":\"business\",\"state\":\"tbc\"}}"));
        assertEquals(kandy().getTermaintedMsg(9901), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkChangeRestartsCameraAndLossShowsFailDialog() throws Exception {
        openInCall();
        // The agent starts the session first, and the test waits until mIsSession records it.
        agentSays("{\"session\":\"start\"}");
        waitFor(() -> activity.mIsSession);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network must restart the camera, seen through mIsCamerShow; losing
        // every network afterwards must show the network_err dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> kandy().mIsCamerShow);
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> activity.getString(R.string.network_err).equals(dialogText()));
    }

    @Test
    public void phoneCallReachesTheAgent() {
        openInCall();
        // Ringing must reach the agent as a pstnComing chat and the return to idle as pstnEnd;
        // both are read from the gateway's chat posts.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        waitFor(() -> agentGot().contains("{\"message\":{\"command\":\"pstnComing\",\"text\":\"有来电\"}}"));
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(() -> agentGot().contains("{\"message\":{\"command\":\"pstnEnd\",\"text\":\"电话结束\"}}"));
    }

    @Test
    public void leavingEndsSessionUploadsLogAndRestoresAudio() {
        open();
        // Leaving while still waiting must end the request on the server, upload one log- file,
        // toast seesion_end, reach the gateway's device path and put the audio mode back to
        // normal. closeScreen later skips its own destroy because the activity is already
        // destroyed.
        controller.pause().stop().destroy();
        waitFor(() -> mServer.requests().isEmpty());
        waitFor(() -> serverFiles("log-") == 1);
        waitFor(() -> activity.getString(R.string.seesion_end).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> mGateway.getRequests().stream().anyMatch(r -> r.path.equals("/kandy/provision/device")));
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void claimFormFromTheAgentDownloadsClosesAndLetsHangUpWithoutAsking() throws Exception {
        // The claim image comes from a local server on a free port, which finally stops whatever
        // the outcome.
        HttpServer server = servePng();
        try {
            openInCall();
            String claim = "{\"subType\":{\"electClaimsPic\":{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/claim.png\"}}}";
            agentSays(claim);
            // The dialog counts as loaded once its claim_form image has a drawable.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowClaimFormDialog
                    && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.claim_form)).getDrawable() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
            waitFor(() -> "理赔单保存成功！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, new File(Environment.getExternalStorageDirectory(), "PiccImage").list().length);
            // A second order shows the dialog again and cancle must hide it. Hang-up must then
            // skip EndEvidenceDialog and close at once with the 9901 text.
            agentSays(claim);
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // the claim form lets hang-up skip the question
            activity.findViewById(R.id.hangup).performClick();
            assertFalse(ShadowDialog.getLatestDialog() instanceof EndEvidenceDialog);
            waitFor(() -> activity.isFinishing());
            assertEquals(kandy().getTermaintedMsg(9901), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void claimFormScreenShowsDownloadsAndCloses() throws Exception {
        HttpServer server = servePng();
        try {
            // The standalone claim form screen takes the image address through its URL extra and
            // toasts a different text on saving; cancle finishes it.
            Intent intent = new Intent(mApp, ShowClaimFromActivity.class)
                    .putExtra(ShowClaimFromActivity.URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/claim.png");
            ActivityController<ShowClaimFromActivity> c = Robolectric.buildActivity(ShowClaimFromActivity.class, intent).setup();
            ImageView image = c.get().findViewById(R.id.claim_form);
            waitFor(() -> image.getDrawable() != null);
            c.get().findViewById(R.id.download).performClick();
            waitFor(() -> "图片、保存成功！".equals(ShadowToast.getTextOfLatestToast()));
            File dir = new File(Environment.getExternalStorageDirectory(), "PiccImage");
            assertEquals(1, dir.list().length);
            c.get().findViewById(R.id.cancle).performClick();
            assertTrue(c.get().isFinishing());
        } finally {
            server.stop(0);
        }
    }

    private static HttpServer servePng() throws Exception {
        // Flag 0 is Base64.DEFAULT, and the decoded bytes become the response body.
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        // Port 0 gives a free loopback port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/claim.png", ex -> {
            // The declared length equals the bytes written, and closing the body stream completes
            // the exchange.
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
        server.start();
        return server;
    }

    private int serverFiles(String prefix) {
        // Counts files whose names start with prefix in the server's data directory; list gives
        // null when the directory is missing, which counts as 0.
        String[] names = mServer.getDataDir().list((d, name) -> name.startsWith(prefix));
        return names == null ? 0 : names.length;
    }
}
