package com.calroria.picctwo;

import android.content.Context;
import android.os.Looper;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.appserver.AppServer;
import stubs.gateway.GatewayServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the gateway and the app server stand-ins and points the app's settings at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String KANDY_USER = "zhang@picc.test";
    protected static final String KANDY_PASSWORD = "kandy-zhang";

    protected GatewayServer mGateway;
    protected AppServer mServer;
    protected Context mApp;

    @Before
    public void startServers() throws Exception {
        mGateway = new GatewayServer();
        mGateway.start();
        mGateway.addUser(KANDY_USER, KANDY_PASSWORD);
        mServer = new AppServer(new File(Files.createTempDirectory("appserver").toFile(), "data"));
        mServer.addAccount("zhang", "123456", "1001", KANDY_USER, KANDY_PASSWORD);
        mServer.addCase("1001", "R1", "京A12345", "2024-05-01T09:30:00", "untreated", "F1", "agent01");
        mServer.addCase("1001", "R2", "京B22222", "2024-05-02T14:05:00", "evidenced", "F2", "agent01");
        mServer.addCase("1001", "R3", "京C33333", "2024-05-03T08:00:00", "checked", "F3", "agent01");
        mServer.addAgent("agent01", "agent01@picc.test", true);
        mServer.start(0);
        mApp = RuntimeEnvironment.getApplication();
        mApp.getSharedPreferences("ip", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1").putString("port", String.valueOf(mServer.getPort())).commit();
        PreferenceUtils.setKandyHost("http://127.0.0.1:" + mGateway.getRestPort());
    }

    @After
    public void stopServers() throws Exception {
        SystemManager.getInstance().destoryAllSysrtm();
        mServer.stop();
        mGateway.stop();
    }

    /** The server's login answer and the login body stored, as after a login. */
    protected void storeLogin() {
        PreferenceUtils.setUser("{\"accountId\":\"1001\",\"kandyUser\":\"" + KANDY_USER + "\",\"kandyPassword\":\"" + KANDY_PASSWORD + "\"}");
        PreferenceUtils.setUserRequestData("{\"loginName\":\"zhang\",\"password\":\"123456\",\"type\":\"0\"}");
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
