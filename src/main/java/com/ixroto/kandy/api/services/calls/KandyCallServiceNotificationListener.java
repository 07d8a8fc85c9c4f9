/*
 * Receives every incoming call and each Kandy state change of any call.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Told of incoming calls and of every call's state changes.
 */
public interface KandyCallServiceNotificationListener {

    void onIncomingCall(IKandyIncomingCall call);

    void onCallStateChanged(KandyCallState state, IKandyCall call);
}
