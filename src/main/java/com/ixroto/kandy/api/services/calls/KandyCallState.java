/*
 * Lifecycle states of a call, from INITIAL to TERMINATED.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * The state of a call; the reason a call ended is IKandyCall.getTerminationReason().
 */
public enum KandyCallState {
    INITIAL, DIALING, RINGING, TALKING, ON_HOLD, TERMINATED
}
