/*
 * Drives the SDK against a local GatewayServer inside Robolectric. start() launches the gateway,
 * adds USER, points the Configuration singleton and Config at it, and installs a proxy listener
 * that records every CallApplicationListener callback into events. register() and stop() wrap
 * RegistrationService. idle() and waitFor() advance the main looper in 10 ms steps so that queued
 * callbacks run. Tests read results back through await() and find() on events, and through
 * lastRequest() on the gateway's request log. start() must come before register(), and stop()
 * undoes the settings tests change, so the shared singletons do not leak into the next test.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.registration.RegistrationService;
import com.ixroto.mobile.impl.utilities.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubs.gateway.GatewayServer;

/** Test fixture: the gateway on free ports, the SDK pointed at it and registered, a recording call listener. */
public class SdkFixture {
	public static final String USER = "alice@test.com";
	public final GatewayServer gateway = new GatewayServer();
	/**
	 * Each entry holds the callback method name at index 0, followed by its arguments. Tests
	 * therefore read the call object at [1] and, for failure callbacks, the MobileError at [2].
	 */
	public final List<Object[]> events = new ArrayList<Object[]>();
	/**
	 * Every interface method is recorded rather than implemented and returns null. That works for
	 * void and reference return types only; a proxy whose method has a primitive return type
	 * throws on a null result.
	 */
	public final CallApplicationListener listener = (CallApplicationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { CallApplicationListener.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					// A callback without arguments gets args as null, so its event is just the
					// one-element {name}.
					Object[] event = new Object[1 + (args == null ? 0 : args.length)];
					event[0] = method.getName();
					if (args != null)
						System.arraycopy(args, 0, event, 1, args.length);
					events.add(event);
					return null;
				}
			});

	public SdkFixture start() throws Exception {
		gateway.start();
		gateway.addUser(USER, "secret");
		Configuration c = Configuration.getInstance();
		c.setRestServerIp("127.0.0.1");
		c.setRestServerPort(gateway.getRestPort());
		// With a null WebSocket host, ConfigurationTest shows the REST server address is used
		// instead.
		c.setWebSocketServerIp(null);
		c.setWebSocketServerPort(gateway.getWebSocketPort());
		c.setRequestHttpProtocol(true);
		c.setSecuredWSProtocol(false);
		c.setUsername(USER);
		c.setPassword("secret");
		c.setKandyToken(null);
		c.setIceOption(ICEOptions.ICE_VANILLA);
		c.setAuditEnabled(false);
		// ConfigurationTest shows ringingFeedback goes to the register features and replaces to
		// the call features, so both kinds of feature test have what they need.
		c.setSupportedCallFeatures(new String[] { "ringingFeedback", "replaces" });
		// OutgoingCallTest switches this to ANONYMOUS, and stop() puts it back.
		Config.loginType = com.ixroto.mobile.api.utilities.Constants.LoginType.REGISTERED;
		// From here on, every call callback lands in events.
		CallService.getInstance().setCallApplication(listener);
		return this;
	}

	/** Registers at the gateway; returns "ok" or the MobileError. */
	public Object register() {
		// A one-slot array lets the anonymous listener write the outcome. It stays null until a
		// callback runs, which is the condition waitFor polls.
		final Object[] result = new Object[1];
		RegistrationService.getInstance().register(new RegistrationService.RegistrationListener() {
			@Override
			public void registrationSucceeded() {
				result[0] = "ok";
			}

			@Override
			public void registrationFailed(MobileError error) {
				result[0] = error;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		// If neither callback comes within 10 s, waitFor fails the test before this line returns.
		return result[0];
	}

	/** Unregisters, stops the gateway and leaves the settings a test changed as start() sets them. */
	public void stop() throws Exception {
		// Only the token, ICE option and login type are reset here. Other settings that tests
		// change, such as audit, are reset by those tests themselves.
		Configuration.getInstance().setKandyToken(null);
		Configuration.getInstance().setIceOption(ICEOptions.ICE_VANILLA);
		Config.loginType = com.ixroto.mobile.api.utilities.Constants.LoginType.REGISTERED;
		// The outcome is ignored. The 300 ms of idling lets the looper and other threads handle
		// the unregister before the gateway is stopped.
		RegistrationService.getInstance().unregister(new RegistrationService.RegistrationListener() {
			@Override
			public void registrationSucceeded() {
			}

			@Override
			public void registrationFailed(MobileError error) {
			}
		});
		idle(300);
		gateway.stop();
	}

	/** Runs the main looper (and its clock) for about ms milliseconds. */
	public static void idle(long ms) {
		// Works in 10 ms steps: idle(300) makes 30 steps. It advances the looper clock by 300 ms
		// and sleeps about 300 ms of real time, so scheduled looper tasks and work on other
		// threads both get to run.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep();
		}
	}

	/** Runs the main looper until condition holds, at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is in wall-clock time, not looper time, so the 10 s limit holds however far
		// the looper clock moves.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				sleep();
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of losing it; the polling loops keep going
			// regardless.
			Thread.currentThread().interrupt();
		}
	}

	/** The first recorded callback called name, waited for. */
	public Object[] await(final String name) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(name) != null;
			}
		});
		return find(name);
	}

	public Object[] find(String name) {
		// Scans a snapshot, so events added while the loop runs do not disturb it. The earliest
		// matching event wins.
		for (Object[] event : new ArrayList<Object[]>(events)) {
			if (event[0].equals(name))
				return event;
		}
		return null;
	}

	/** The agent calls the user; returns the session id. */
	public String agentCall(boolean video, boolean withOffer) throws Exception {
		// The gateway's agent endpoint makes the far end call USER. withOffer decides whether the
		// incoming call carries an SDP offer, as IncomingCallTest shows.
		GatewayServer.Response response = gateway.agent("call", new JSONObject().put("from", "agent@test.com").put("to", USER)
				.put("video", video).put("withOffer", withOffer).put("callerName", "Agent"));
		// The session id of the new call comes back as sessionData.
		return response.body.getString("sessionData");
	}

	public GatewayServer.Request lastRequest(String pathPart) {
		// Keeps the last match rather than the first, so a path requested several times yields the
		// most recent request. Returns null when nothing matches.
		GatewayServer.Request found = null;
		for (GatewayServer.Request r : gateway.getRequests()) {
			if (r.path.contains(pathPart))
				found = r;
		}
		return found;
	}
}
