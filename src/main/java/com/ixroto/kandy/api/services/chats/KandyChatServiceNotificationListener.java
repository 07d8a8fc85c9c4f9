/*
 * Receives each chat that reaches this user, with whether it addresses a contact or a group.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * Told of the chats that reach this user.
 */
public interface KandyChatServiceNotificationListener {

    void onChatReceived(IKandyMessage message, KandyRecordType type);
}
