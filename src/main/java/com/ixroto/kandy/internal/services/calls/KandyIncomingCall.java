/*
 * Wraps the mobile SDK's incoming call for the Kandy API. The constructor takes its video flag
 * from the SDK's offer. accept, reject and ignore each first pass their listener to the inherited
 * request step under their own action constant, then call the matching SDK method on the wrapped
 * call.
 */
package com.ixroto.kandy.internal.services.calls;

import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.impl.services.call.IncomingCall;

/**
 * A call that rings here, over the mobile SDK's incoming call.
 */
public class KandyIncomingCall extends KandyCall implements IKandyIncomingCall {

    public KandyIncomingCall(IncomingCallInterface call) {
        super(call);
        // The cast assumes the given call is the SDK's IncomingCall class; any other
        // IncomingCallInterface throws ClassCastException here.
        mStartedWithVideo = ((IncomingCall) call).hasVideoOffer();
    }

    @Override
    public void accept(boolean videoEnabled, KandyCallResponseListener listener) {
        // Replaces the offer's video flag with the answer's choice, so a video offer accepted as
        // audio-only records false.
        mStartedWithVideo = videoEnabled;
        request(ACCEPT, listener);
        ((IncomingCallInterface) mCall).acceptCall(videoEnabled);
    }

    @Override
    public void reject(KandyCallResponseListener listener) {
        // Same order as accept: the listener goes to request before the SDK call.
        request(REJECT, listener);
        ((IncomingCallInterface) mCall).rejectCall();
    }

    @Override
    public void ignore(KandyCallResponseListener listener) {
        request(IGNORE, listener);
        ((IncomingCallInterface) mCall).ignoreCall();
    }
}
