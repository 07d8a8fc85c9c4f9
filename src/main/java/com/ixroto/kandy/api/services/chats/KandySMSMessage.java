/*
 * Holds an immutable pair: the phone number a text goes to and the text itself. Both are stored as
 * given, without checks.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * A text message to a phone number (an SMS, or an invitation sent as one).
 */
public class KandySMSMessage {

    private final String mDestination;
    private final String mText;

    public KandySMSMessage(String destination, String text) {
        mDestination = destination;
        mText = text;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getMessageText() {
        return mText;
    }
}
