/*
 * Gives a message's media MIME type.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Media carried by a message.
 */
public interface IKandyMediaItem {

    String getMimeType();
}
