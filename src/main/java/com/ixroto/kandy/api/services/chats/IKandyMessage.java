package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Message containing IKandyMediaItem - SMS, Chat, Chat-Media, Invitation, etc.
 *
 */
public interface IKandyMessage extends IKandyEvent {

    /**
     * Return the message type.
     * 
     * @return Message type
     */
    KandyMessageType getMessageType();

    /**
     * Get sender record object for this message.
     * 
     * @return Sender record	
     */
    KandyRecord getSender();

    /**
     * Get recipient record object for this message.
     * 
     * @return Recipient record
     */
    KandyRecord getRecipient();

    /**
     * Get media item associated with this message.
     * 
     * @return Media item
     */
    IKandyMediaItem getMediaItem();
        
}
