/*
 * Base for Robolectric tests that need both servers running. Before each test it starts the
 * gateway with one user and seeds the app server with an account, three cases for account 1001 and
 * an online agent. It then writes the app server's port and the gateway's REST address into the
 * settings the app reads. After each test it destroys the shared systems and stops both servers,
 * and waitFor lets a test poll a condition while the main looper keeps running.
 */
package com.calroria.picctwo;

import android.app.Application;
import android.os.Looper;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    /**
     * The same pair is registered on the gateway, stored on the account and written by storeLogin,
     * so all three must change together.
     */
    protected static final String KANDY_USER = "zhang@picc.test";
    protected static final String KANDY_PASSWORD = "kandy-zhang";

    protected GatewayServer mGateway;
    protected AppServer mServer;
    protected Application mApp;

    @Before
    public void startServers() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mGateway = new GatewayServer();
        mGateway.start();
        mGateway.addUser(KANDY_USER, KANDY_PASSWORD);
        mServer = new AppServer(new File(mApp.getFilesDir(), "server"));
        mServer.addAccount("zhang", "123456", "1001", KANDY_USER, KANDY_PASSWORD);
        mServer.addCase("1001", "R1", "京A12345", "2024-05-01T09:30:00", "untreated", "F1", "agent01");
        mServer.addCase("1001", "R2", "京B22222", "2024-05-02T14:05:00", "evidenced", "F2", "agent01");
        mServer.addCase("1001", "R3", "京C33333", "2024-05-03T08:00:00", "checked", "F3", "agent01");
        mServer.addAgent("agent01", true);
        // Port 0 takes a free port, so the real port is known only after start, and the preference
        // below must be written afterwards.
        mServer.start(0);
        // commit writes synchronously, so the address is in place before a test opens a screen.
        mApp.getSharedPreferences("ip", 0).edit()
                .putString("ip", "127.0.0.1").putString("port", String.valueOf(mServer.getPort())).commit();
        PreferenceUtils.setKandyHost("http://127.0.0.1:" + mGateway.getRestPort());
    }

    @After
    public void stopServers() throws Exception {
        // SystemManager is static: the systems this test's application made must not serve the next one
        try {
            SystemManager.getInstance().destoryAllSysrtm();
        } finally {
            // This runs even when destroying the systems throws, so both ports are freed for the
            // next test.
            mServer.stop();
            mGateway.stop();
        }
    }

    /** The server's login answer and the login body stored, as after a login. */
    protected void storeLogin() {
        // accountId 1001 matches the account and cases seeded in startServers.
        PreferenceUtils.setUser("{\"accountId\":\"1001\",\"kandyUser\":\"" + KANDY_USER + "\",\"kandyPassword\":\"" + KANDY_PASSWORD + "\"}");
        PreferenceUtils.setUserRequestData("{\"loginName\":\"zhang\",\"password\":\"123456\",\"type\":\"0\"}");
    }

    protected static void waitFor(Callable<Boolean> condition) {
        waitFor("a condition", condition);
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once. Each failed round runs the main-looper tasks due now and sleeps 10 ms so the
        // server threads can advance. fail throws AssertionError, an Error, so it passes the catch
        // unchanged, while exceptions from the condition are wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
