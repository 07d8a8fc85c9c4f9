/*
 * Starts a GatewayServer, registers users and points the Kandy API at it, then offers blocking
 * ways to call the API. Result implements every listener type the tests need and records one
 * outcome; await() turns the asynchronous callback into a string by polling while running the main
 * looper. login, request and stop are built on that, and http() lets a test talk to the gateway
 * directly over HTTP. Construct one before each test and stop it after, since the Kandy singletons
 * persist across tests in the sandbox.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubs.gateway.GatewayServer;

/** The gateway stand-in for the Kandy API's tests, with a bounded wait that runs the main looper. */
final class Gateway {

    final GatewayServer server = new GatewayServer();
    /**
     * The base URL for Kandy.initialize and http(), built from the REST port read after the server
     * started.
     */
    final String hostUrl;

    Gateway(String... usersAndPasswords) throws Exception {
        server.start();
        // Arguments come in user, password pairs; the i + 1 bound ignores a trailing odd argument,
        // so three arguments register only the first pair.
        for (int i = 0; i + 1 < usersAndPasswords.length; i += 2) {
            server.addUser(usersAndPasswords[i], usersAndPasswords[i + 1]);
        }
        hostUrl = "http://127.0.0.1:" + server.getRestPort();
        // Initialized after the port is read, so Kandy talks to this server instance.
        Kandy.initialize(RuntimeEnvironment.getApplication(), hostUrl);
        // a session left by an earlier test class of the same sandbox
        Kandy.getSession().setKandyUser(null);
    }

    /**
     * Polls done every 5 ms for up to 10 seconds and fails the test with the given what on
     * timeout.
     */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling the main looper each round lets callbacks posted to the UI thread run;
            // without it such a callback would never fire and the wait would time out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Any listener's outcome: "ok", the answer's JSON, or "code message"; progress seen on the way. */
    static final class Result implements KandyLoginResponseListener, KandyCallResponseListener, KandyResponseProgressListener,
            KandyResponseCancelListener, KandyValidationResponseListener, KandyProvsionResponseListener,
            KandyHeaderEnhancementProvisionInfoResponceListener, KandyProvisionInfoResponseListener, KandyProvisionDataResponseListener {
        /**
         * volatile because the callback may set it on a thread other than the waiting test's; only
         * the last outcome set is kept.
         */
        volatile Object outcome;
        /**
         * Progress values in the order the updates arrived.
         */
        final List<Integer> progress = new ArrayList<Integer>();

        public void onLoginSucceeded() {
            outcome = "ok";
        }

        public void onRequestSucceded() {
            outcome = "ok";
        }

        public void onRequestSucceeded(IKandyCall call) {
            outcome = "ok";
        }

        public void onRequestSucceeded(JSONObject result) {
            // Stored as the JSONObject itself, so await() returns its toString() and json() parses
            // that back.
            outcome = result;
        }

        public void onRequestFailed(int responseCode, String err) {
            // For example, code 401 with "Invalid user name or password" gives "401 Invalid user
            // name or password".
            outcome = responseCode + " " + err;
        }

        public void onRequestFailed(IKandyCall call, int responseCode, String err) {
            outcome = responseCode + " " + err;
        }

        public void onProgressUpdate(IKandyTransferProgress transfer) {
            progress.add(transfer.getProgress());
        }

        /**
         * Blocks until some callback sets outcome; a second call returns the same value, since
         * outcome is never cleared.
         */
        String await() throws Exception {
            waitFor("a result", () -> outcome != null);
            return outcome.toString();
        }

        JSONObject json() throws Exception {
            // Parses the awaited text, so it throws JSONException when the outcome was "ok" or a
            // failure string.
            return new JSONObject(await());
        }
    }

    /** Makes the request with a new Result and returns its outcome. */
    static String request(Consumer<Result> request) throws Exception {
        Result result = new Result();
        // The consumer must start the call with the given Result as its listener, or await() times
        // out.
        request.accept(result);
        return result.await();
    }

    void login(String user, String password) throws Exception {
        Result result = new Result();
        Kandy.getAccess().login(new KandyRecord(user), password, result);
        // Fails the test unless the login succeeds.
        assertEquals("ok", result.await());
    }

    void stop() throws Exception {
        // Logs out first, and waits for it, only when a session exists, so the next test starts
        // without one before the server goes down.
        if (Kandy.getAccess().isLoggedIn()) {
            Result result = new Result();
            Kandy.getAccess().logout(result);
            result.await();
        }
        server.stop();
    }

    /** One exchange with the gateway, as another of its users makes it; must answer 200. */
    JSONObject http(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(hostUrl + path).openConnection();
        connection.setRequestMethod(method);
        // A body is written only when one is given; with null the request carries none.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        // The path is the assertion message, so a failure names which endpoint answered with
        // something other than 200.
        assertEquals(path, 200, connection.getResponseCode());
        String text = new String(connection.getInputStream().readAllBytes(), "UTF-8");
        // An empty body becomes an empty JSON object, so callers always get an object.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
