/*
 * Registers a user through SdkFixture against its gateway and checks which pushed notifications
 * reach a MessageReceiver subscribed to the "registration" domain. The receiver is subscribed in
 * setUp, before any push, and unsubscribed before the fixture stops.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationTest {
	private SdkFixture f;
	/**
	 * Notifications in delivery order; waits poll its size.
	 */
	private final List<NotificationData> received = new ArrayList<NotificationData>();
	private final MessageReceiver receiver = new MessageReceiver("registration") {
		@Override
		public void handleNotification(NotificationData messages) {
			received.add(messages);
		}
	};

	@Before
	public void setUp() throws Exception {
		f = new SdkFixture().start();
		receiver.subscribe();
	}

	@After
	public void tearDown() throws Exception {
		receiver.unsubscribe();
		f.stop();
	}

	@Test
	public void registersAndDeliversNotificationsOfTheDomain() throws Exception {
		// register yields "ok" on success, or the MobileError that failed it.
		assertEquals("ok", f.register());
		assertTrue(f.gateway.isRegistered(SdkFixture.USER));
		// The gateway accepts a push for another domain, but this receiver does not get it: its
		// first entry is the e1 event.
		assertTrue(f.gateway.push(SdkFixture.USER, "other", new JSONObject().put("eventType", "x")));
		// Nested data arrives as its JSON text through getDataString.
		assertTrue(f.gateway.push(SdkFixture.USER, "registration", new JSONObject().put("eventType", "e1").put("data", new JSONObject().put("k", 1))));
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() == 1;
			}
		});
		assertEquals("e1", received.get(0).getDataString("eventType"));
		assertEquals("{\"k\":1}", received.get(0).getDataString("data"));

		// Dropping the user's connection on the server delivers an internetConnectionEvent to the
		// same receiver.
		f.gateway.disconnect(SdkFixture.USER);
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received.size() == 2;
			}
		});
		assertEquals("internetConnectionEvent", received.get(1).getDataString("eventType"));
	}

	@Test
	public void wrongPasswordFailsWith401() {
		// With the wrong password registration fails with 401 and the gateway keeps the user
		// unregistered.
		Configuration.getInstance().setPassword("wrong");
		MobileError error = (MobileError) f.register();
		assertEquals(401, error.getErrorCode());
		assertEquals("not authorized", error.getErrorMessage());
		assertFalse(f.gateway.isRegistered(SdkFixture.USER));
	}
}
