package com.ixroto.kandy.api.services.events;

/**
 * Whether this user is typing (active) or not (idle), by its name on the wire.
 */
public enum KandyTypingIndicationItem {
    ACTIVE("active"), IDLE("idle");

    private final String mName;

    KandyTypingIndicationItem(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
