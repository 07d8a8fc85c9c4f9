/*
 * Whether a message is a chat or an SMS.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * The kind of a message.
 */
public enum KandyMessageType {
    CHAT, SMS
}
