/*
 * An incoming call's three answers; each one reports its result through the listener it is given.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * A call that rings here: it can be accepted, rejected or ignored.
 */
public interface IKandyIncomingCall extends IKandyCall {

    void accept(boolean videoEnabled, KandyCallResponseListener listener);

    void reject(KandyCallResponseListener listener);

    void ignore(KandyCallResponseListener listener);
}
