/*
 * Base class for the call tests: before each test it starts an SdkFixture and asserts that
 * registration succeeded, and after each test it stops it. Its helpers create calls through
 * CallService and then run the looper until the recorded callback or the wanted CallState arrives.
 * A test thus gets back an IncomingCall, a created OutgoingCall, or an outgoing call already in
 * call.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the call tests: the SDK registered at the gateway; calls set up through CallService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
abstract class CallFixture {
	protected SdkFixture f;

	@Before
	public void setUp() throws Exception {
		f = new SdkFixture().start();
		assertEquals("ok", f.register());
	}

	@After
	public void tearDown() throws Exception {
		f.stop();
	}

	IncomingCall incoming(boolean video, boolean withOffer) throws Exception {
		// Cleared first so that await finds this call's incomingCall event, not one left from an
		// earlier call in the same test.
		f.events.clear();
		f.agentCall(video, withOffer);
		// Index 1 is the first callback argument, the IncomingCall.
		return (IncomingCall) f.await("incomingCall")[1];
	}

	OutgoingCall created() {
		final OutgoingCallInterface[] created = new OutgoingCallInterface[1];
		// f.listener is also the new call's listener, so its callbacks are recorded too. The call
		// itself arrives through callCreated, which waitFor polls for.
		CallService.getInstance().createOutgoingCall("agent@test.com", "Alice", "Alice Name", f.listener, new OutgoingCallCreateInterface() {
			@Override
			public void callCreated(OutgoingCallInterface call) {
				created[0] = call;
			}
		});
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return created[0] != null;
			}
		});
		return (OutgoingCall) created[0];
	}

	/** An outgoing call established and answered by the far end. */
	OutgoingCall inCall(boolean video, Map<String, String> headers) {
		f.events.clear();
		OutgoingCall call = created();
		// establishCallSucceeded alone does not mean the far end answered; OutgoingCallTest shows
		// RINGING can come first. The state is therefore awaited separately.
		call.establishCall(video, headers);
		f.await("establishCallSucceeded");
		awaitState(call, CallState.Type.IN_CALL);
		return call;
	}

	/**
	 * Polls getCallState() until it reaches type. The closing assertEquals restates the condition,
	 * since waitFor already fails on timeout.
	 */
	static void awaitState(final Call call, final CallState.Type type) {
		SdkFixture.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return call.getCallState().getType() == type;
			}
		});
		assertEquals(type, call.getCallState().getType());
	}
}
