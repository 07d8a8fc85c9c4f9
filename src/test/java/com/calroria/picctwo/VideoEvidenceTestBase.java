/*
 * Adds a logged-in account and a scripted agent to AppTestBase. Before each test the agent is
 * registered on the gateway, the login is stored, a fixed location is planted and every shadow
 * media player is recorded. Tests open the video evidence screen on case F1, let the agent call or
 * end through the gateway, push control chats to the user and read back the chats sent to the
 * agent. After each test any open screen is destroyed.
 */
package com.calroria.picctwo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.moudle.LocationInfo;
import com.calroria.picctwo.system.SystemBaiduLocation;
import com.calroria.picctwo.view.activity.VideoEvidenceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubs.gateway.GatewayServer;

/**
 * A logged-in account with its case F1, the agent played through the gateway.
 */
public abstract class VideoEvidenceTestBase extends AppTestBase {

    /**
     * The agent's gateway identity: agentSays sends as it, and agentGot keeps only chats addressed
     * to it.
     */
    protected static final String AGENT = "agent01@picc.test";
    protected ActivityController<VideoEvidenceActivity> controller;
    protected VideoEvidenceActivity activity;
    /**
     * The create listener fills this and open clears it, so index 0 is the current screen's first
     * player.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String mSession;

    @Before
    public void logIn() {
        // JUnit runs AppTestBase's @Before first, so mGateway is already started here.
        mGateway.addUser(AGENT, "pw");
        storeLogin();
        // Written straight into the location system, so the service request carries these
        // coordinates.
        SystemManager.getInstance().getSystem(SystemBaiduLocation.class).mInfo =
                new LocationInfo("39.9", "116.4", "北京市东城区", "北京", "北京");
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void closeScreen() {
        // Skipped when the test destroyed the screen itself. JUnit runs this before AppTestBase's
        // @After, so the screen goes before the systems and servers, and idle(300) lets queued
        // work from the destroy run.
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
        idle(300);
    }

    /** Opens the screen as MainActivity does and waits for the service request. */
    protected VideoEvidenceActivity open() {
        Intent intent = new Intent(mApp, VideoEvidenceActivity.class)
                .putExtra(VideoEvidenceActivity.NAME, "张三").putExtra(VideoEvidenceActivity.FLOWID, "F1")
                .putExtra(VideoEvidenceActivity.CARNUMBER, "京A12345").putExtra(VideoEvidenceActivity.REPORTID, "R1")
                .putExtra(VideoEvidenceActivity.AGENTID, "agent01");
        // Cleared before building so the wait below sees only this screen's players.
        players.clear();
        controller = Robolectric.buildActivity(VideoEvidenceActivity.class, intent).setup();
        activity = controller.get();
        // The test goes on only once the single service request and a created media player are
        // both present.
        waitFor(() -> mServer.requests().size() == 1 && !players.isEmpty());
        return activity;
    }

    /** Opens the screen and lets the agent call; returns once the video shows. */
    protected VideoEvidenceActivity openInCall() {
        open();
        agentCall();
        // The showvideo view turning visible marks the call as answered.
        waitFor(() -> activity.findViewById(R.id.showvideo).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected void agentCall() {
        try {
            // The gateway's session data is kept for agentEnd, and checked exceptions become
            // AssertionError so callers need no throws clause.
            mSession = mGateway.agent("call", new JSONObject().put("from", AGENT).put("to", KANDY_USER).put("video", true))
                    .body.getString("sessionData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void agentEnd() throws Exception {
        mGateway.agent("end", new JSONObject().put("sessionData", mSession));
    }

    /** The agent's control chat, as the gateway's chat relay hands it to the user. */
    protected void agentSays(String data) throws Exception {
        // A fresh uuid goes with each push, so the same data sent twice gives two messages with
        // different ids.
        mGateway.push(KANDY_USER, "chat", new JSONObject().put("eventType", "chat").put("uuid", UUID.randomUUID().toString())
                .put("sender", AGENT).put("recipient", KANDY_USER).put("text", "").put("data_type", "control").put("data", new JSONObject(data)));
    }

    /** The data of the chats sent to the agent, oldest first. */
    protected List<String> agentGot() {
        List<String> got = new ArrayList<>();
        for (GatewayServer.Request r : mGateway.getRequests()) {
            // Only POSTs to the chat path addressed to AGENT count; a chat without a data object
            // adds the text null.
            if ("POST".equals(r.method) && r.path.equals("/kandy/chat") && AGENT.equals(r.body.optString("recipient"))) {
                got.add(String.valueOf(r.body.optJSONObject("data")));
            }
        }
        return got;
    }

    /** Idles the main looper for the given wall-clock time. */
    protected static void idle(long millis) {
        // A wall-clock wait built on waitFor: it runs the main-looper tasks due now every 10 ms
        // but never advances the looper's clock, so delayed tasks need idleFor.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The message of the custom dialog showing, else null. */
    protected static String dialogText() {
        // This assumes the showing dialog's layout has dialog_msg, and it gives null when no
        // dialog was shown or the latest one is hidden.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    protected static void idleFor(long millis) {
        // Advances the looper's clock by millis and runs, in order, the tasks that come due. No
        // real time passes, so server threads make no progress, which is why tests follow it with
        // waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
