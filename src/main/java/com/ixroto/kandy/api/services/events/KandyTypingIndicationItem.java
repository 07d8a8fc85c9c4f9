/*
 * The typing state sent to others; toString gives the lower-case name, so "active" or "idle".
 */
package com.ixroto.kandy.api.services.events;

import java.util.Locale;

/**
 * Whether this user is typing (active) or not (idle), by its name on the wire.
 */
public enum KandyTypingIndicationItem {
    ACTIVE, IDLE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
