/*
 * Checks that the Configuration setters rewrite or keep their input and reach the internal Config.
 * A negative port becomes 0, a negative idle timeout becomes 30, and a null WebSocket host follows
 * the REST host. Call features are split between call and register features, and the URL is built
 * from protocol, host and port. It also checks that LogManager drops messages below the configured
 * level and passes the rest to the installed logger; the logger and level are restored afterwards.
 */
package com.ixroto.mobile.api.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigurationTest {

	@Test
	public void settingsGoThroughConfig() {
		Configuration c = Configuration.getInstance();
		// A negative port reads back as 0, while 70000 is kept as given.
		c.setRestServerPort(-1);
		assertEquals(0, c.getRestServerPort());
		c.setWebSocketServerPort(70000);
		assertEquals(70000, c.getWebSocketServerPort());
		c.setRestServerIp("127.0.0.2");
		// A null WebSocket host reads back as the REST host set just before.
		c.setWebSocketServerIp(null);
		assertEquals("127.0.0.2", c.getWebSocketServerIp());
		c.setWebSocketServerIp("127.0.0.3");
		assertEquals("127.0.0.3", c.getWebSocketServerIp());
		c.setWebSocketIdleTimeout(1);
		assertEquals(1, c.getWebSocketIdleTimeout());
		// A negative idle timeout reads back as 30, while 1 is accepted.
		c.setWebSocketIdleTimeout(-5);
		assertEquals(30, c.getWebSocketIdleTimeout());

		// ringingFeedback goes to the register features, and the other two, in input order, go to
		// the call features. The getter returns call features first and then register features, so
		// its order differs from the input.
		c.setSupportedCallFeatures(new String[] { "replaces", "ringingFeedback", "other" });
		assertEquals("[replaces, other]", Config.supportedFeatures.getCallFeatures().toString());
		assertEquals("[ringingFeedback]", Config.supportedFeatures.getRegisterFeatures().toString());
		assertArrayEquals(new String[] { "replaces", "other", "ringingFeedback" }, c.getSupportedCallFeatures());

		// After a null ICE server list is set, the getter still returns a list.
		c.setICEServers(null);
		assertNotNull(c.getICEServers());
		c.setIceOption(ICEOptions.ICE_TRICKLE);
		assertEquals(ICEOptions.ICE_TRICKLE, c.getIceOption());
		c.setIceOption(ICEOptions.ICE_VANILLA);
		c.setRestServerPort(8080);
		c.setRequestHttpProtocol(true);
		// With http on and port 8080, prefix and base URL join into the protocol, the REST host
		// set above and the port.
		assertEquals("http://127.0.0.2:8080", Config.getUrlPrefix() + Config.getBaseUrl());

		final List<String> lines = new ArrayList<String>();
		LoggingInterface own = new LoggingInterface() {
			@Override
			public void log(Constants.LogLevel level, String tag, String message) {
				lines.add(level + " " + message);
			}
		};
		// The previous logger, and the INFO level, are put back at the end of the test.
		LoggingInterface before = c.getLogger();
		c.setLogger(own);
		c.setLogLevel(Constants.LogLevel.WARNING);
		// At level WARNING, INFO falls below the threshold and is dropped while ERROR passes, so
		// exactly one line is recorded.
		LogManager.log(Constants.LogLevel.INFO, "t", "dropped");
		LogManager.log(Constants.LogLevel.ERROR, "t", "kept");
		assertEquals("[ERROR kept]", lines.toString());
		c.setLogLevel(Constants.LogLevel.INFO);
		c.setLogger(before);
	}
}
