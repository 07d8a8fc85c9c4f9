package com.calroria.picctwo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.moudle.LocationInfo;
import com.calroria.picctwo.system.SystemBaiduLocation;
import com.calroria.picctwo.system.SystemLogHelper;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.activity.VideoEvidenceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.appserver.AppServer;
import stubs.gateway.GatewayServer;

/**
 * The gateway and the app server on free ports, a logged-in account with one case, the agent played through the gateway.
 */
public abstract class VideoEvidenceTestBase {

    protected static final String USER = "user1@picc.test";
    protected static final String AGENT = "agent1@picc.test";
    protected Application app;
    protected GatewayServer gateway;
    protected AppServer appServer;
    protected File serverDir;
    protected ActivityController<VideoEvidenceActivity> controller;
    protected VideoEvidenceActivity activity;
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    private String mSession;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // systems left from an earlier test's application are dropped
        SystemManager.getInstance().destoryAllSysrtm();
        SystemManager.getInstance().initSystem(app);
        SystemManager.getInstance().getSystem(SystemLogHelper.class).start();
        gateway = new GatewayServer();
        gateway.start();
        gateway.addUser(USER, "pw");
        gateway.addUser(AGENT, "pw");
        serverDir = new File(app.getFilesDir(), "server");
        appServer = new AppServer(serverDir);
        appServer.start(0);
        appServer.addAccount("zhang", "123", "acc1", USER, "pw");
        appServer.addCase("acc1", "R1", "京A12345", "2024-01-01T10:00:00", "untreated", "F1", "a1");
        appServer.addAgent("a1", AGENT, true);
        app.getSharedPreferences("ip", 0).edit().putString("ip", "127.0.0.1").putString("port", "" + appServer.getPort()).commit();
        PreferenceUtils.setKandyHost("http://127.0.0.1:" + gateway.getRestPort());
        PreferenceUtils.setUser("{\"accountId\":\"acc1\",\"kandyUser\":\"" + USER + "\",\"kandyPassword\":\"pw\"}");
        SystemManager.getInstance().getSystem(SystemBaiduLocation.class).mInfo =
                new LocationInfo("39.9", "116.4", "北京市东城区", "北京", "北京");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopServers() throws Exception {
        try {
            if (controller != null && !activity.isDestroyed()) {
                controller.destroy();
            }
            idle(300);
        } finally {
            SystemManager.getInstance().destoryAllSysrtm();
            gateway.stop();
            appServer.stop();
        }
    }

    /** Opens the screen as MainActivity does and waits for the service request. */
    protected VideoEvidenceActivity open() {
        Intent intent = new Intent(app, VideoEvidenceActivity.class)
                .putExtra(VideoEvidenceActivity.NAME, "张三").putExtra(VideoEvidenceActivity.FLOWID, "F1")
                .putExtra(VideoEvidenceActivity.CARNUMBER, "京A12345").putExtra(VideoEvidenceActivity.REPORTID, "R1")
                .putExtra(VideoEvidenceActivity.AGENTID, "a1");
        players.clear();
        controller = Robolectric.buildActivity(VideoEvidenceActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> appServer.requests().size() == 1 && !players.isEmpty());
        return activity;
    }

    /** Opens the screen and lets the agent call; returns once the video shows. */
    protected VideoEvidenceActivity openInCall() {
        open();
        agentCall();
        waitFor(() -> activity.findViewById(R.id.showvideo).getVisibility() == View.VISIBLE);
        return activity;
    }

    protected void agentCall() {
        try {
            mSession = gateway.agent("call", new JSONObject().put("from", AGENT).put("to", USER).put("video", true))
                    .body.getString("sessionData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void agentEnd() throws Exception {
        gateway.agent("end", new JSONObject().put("sessionData", mSession));
    }

    /** The agent's control chat, as the gateway's chat relay hands it to the user. */
    protected void agentSays(String data) throws Exception {
        gateway.push(USER, "chat", new JSONObject().put("eventType", "chat").put("uuid", UUID.randomUUID().toString())
                .put("sender", AGENT).put("recipient", USER).put("text", "").put("data_type", "control").put("data", new JSONObject(data)));
    }

    /** The data of the chats sent to the agent, oldest first. */
    protected List<String> agentGot() {
        List<String> got = new ArrayList<>();
        for (GatewayServer.Request r : gateway.getRequests()) {
            if ("POST".equals(r.method) && r.path.equals("/kandy/chat") && AGENT.equals(r.body.optString("recipient"))) {
                got.add(String.valueOf(r.body.optJSONObject("data")));
            }
        }
        return got;
    }

    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
