/*
 * Tests the Kandy API's access and provisioning calls against a fresh Gateway per test, with one
 * user registered in setUp and the gateway stopped in tearDown. Each asynchronous call is turned
 * into a string through Gateway.request or a Result, so outcomes are compared directly: "ok", the
 * answer's JSON, or the gateway's code and message. Login is checked for what it stores in
 * Configuration and the session, logout for clearing it, and failures for their codes.
 * Provisioning is followed from the code request through deactivation.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.d.device.DeviceInfo;
import com.ixroto.mobile.api.utilities.Configuration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.gateway.GatewayServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyAccessTest {

    private Gateway mGateway;

    @Before
    public void setUp() throws Exception {
        mGateway = new Gateway("user@calls.test", "secret");
    }

    @After
    public void tearDown() throws Exception {
        // Logs out if needed and stops the server, so no session or server carries into the next
        // test.
        mGateway.stop();
    }

    @Test
    public void loginFillsConfigurationRegistersAndLogsOut() throws Exception {
        mGateway.login("user@calls.test", "secret");
        Configuration configuration = Configuration.getInstance();
        assertEquals("127.0.0.1:" + mGateway.server.getRestPort(), com.ixroto.mobile.impl.utilities.Config.getBaseUrl());
        assertEquals(mGateway.server.getWebSocketPort(), configuration.getWebSocketServerPort());
        // The stored token must map back to this user on the server side.
        assertEquals("user@calls.test", mGateway.server.userOfToken(configuration.getKandyToken()));
        assertTrue(mGateway.server.isRegistered("user@calls.test"));
        assertEquals(new KandyRecord("user@calls.test"), Kandy.getSession().getKandyUser());
        assertEquals("calls.test", Kandy.getSession().getKandyDomain().getName());
        // Every recorded login request must carry this device's native id.
        for (GatewayServer.Request request : mGateway.server.getRequests()) {
            if (request.path.equals("/kandy/login")) {
                assertEquals(new DeviceInfo().getNativeDeviceId(), request.body.getJSONObject("device").getString("native_id"));
            }
        }

        assertEquals("ok", Gateway.request(r -> Kandy.getAccess().logout(r)));
        assertFalse(Kandy.getAccess().isLoggedIn());
        // Logout clears the domain name as well as the logged-in state and the server
        // registration.
        assertNull(Kandy.getSession().getKandyDomain().getName());
        assertFalse(mGateway.server.isRegistered("user@calls.test"));
    }

    @Test
    public void loginFailuresCarryTheGatewaysCodeAndMessage() throws Exception {
        KandyRecord user = new KandyRecord("user@calls.test");
        // A wrong password yields the gateway's code and message, and nothing is registered.
        assertEquals("401 Invalid user name or password", Gateway.request(r -> Kandy.getAccess().login(user, "wrong", r)));
        assertFalse(Kandy.getAccess().isLoggedIn());
        assertFalse(mGateway.server.isRegistered("user@calls.test"));
        // Pointing Kandy at port 1 instead of the gateway makes the same login fail with code 4006
        // rather than a gateway answer.
        Kandy.initialize(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        assertTrue(Gateway.request(r -> Kandy.getAccess().login(user, "secret", r)).startsWith("4006 "));
    }

    @Test
    public void provisionedByCodeThenDetailsAndDeactivation() throws Exception {
        IKandyProvisioning provisioning = Kandy.getProvisioning();
        assertEquals("ok", Gateway.request(r -> provisioning.requestCode(KandyValidationMethoud.SMS, "new", "prov.test",
                "+8613800000000", r)));
        // The code is not returned to the caller; it is read from the last message in the server's
        // outbox.
        List<JSONObject> outbox = mGateway.server.kandy.outbox;
        JSONObject sms = outbox.get(outbox.size() - 1);
        assertEquals("sms +8613800000000", sms.getString("type") + " " + sms.getString("destination"));
        String code = sms.getString("text");
        // Prefixing x makes the code wrong, so provisioning first fails with 403.
        assertEquals("403 wrong validation code",
                Gateway.request(r -> provisioning.validateAndProvision("new", "prov.test", "x" + code, r)));
        Gateway.Result validated = new Gateway.Result();
        provisioning.validateAndProvision("new", "prov.test", code, validated);
        mGateway.login("new@prov.test", validated.json().getString("password"));

        Gateway.Result details = new Gateway.Result();
        provisioning.getUserDetails("new", details);
        // After that login, the device list holds this device's native id.
        assertEquals(new DeviceInfo().getNativeDeviceId(), details.json().getJSONArray("devices").getJSONObject(0).getString("native_id"));
        assertEquals("{\"user_id\":\"new@prov.test\",\"domain\":\"prov.test\",\"provisioned\":true}",
                Gateway.request(r -> provisioning.getUserProvisionInfo("new", "prov.test", r)));
        assertTrue(Gateway.request(r -> provisioning.getHeaderEnhancementProvisionInfo(r)).contains("\"enabled\":false"));

        // After deactivation the device list is empty, and a second deactivate fails with 404.
        assertEquals("ok", Gateway.request(r -> provisioning.deactivate(r)));
        Gateway.Result data = new Gateway.Result();
        provisioning.getUserProvisionData(new KandyRecord("new@prov.test"), data);
        assertEquals(0, data.json().getJSONArray("devices").length());
        assertEquals("404 no such device", Gateway.request(r -> provisioning.deactivate(r)));
    }
}
