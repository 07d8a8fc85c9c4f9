package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;

import com.ixroto.mobile.SdkFixture;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;

import java.util.Map;
import java.util.concurrent.Callable;

/** Calls set up through CallService against the gateway. */
class CallFixture {
	static IncomingCall incoming(SdkFixture f, boolean video, boolean withOffer) throws Exception {
		f.events.clear();
		f.agentCall(video, withOffer);
		return (IncomingCall) f.await("incomingCall")[1];
	}

	static OutgoingCall created(SdkFixture f) {
		final OutgoingCallInterface[] created = new OutgoingCallInterface[1];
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
	static OutgoingCall inCall(SdkFixture f, boolean video, Map<String, String> headers) {
		f.events.clear();
		OutgoingCall call = created(f);
		call.establishCall(video, headers);
		f.await("establishCallSucceeded");
		awaitState(call, CallState.Type.IN_CALL);
		return call;
	}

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
