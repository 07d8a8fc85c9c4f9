/*
 * Gives an event's unique id and its time in milliseconds.
 */
package com.ixroto.kandy.api.services.chats;

import java.util.UUID;

/**
 * An event exchanged through the server, known by its id.
 */
public interface IKandyEvent {

    UUID getUUID();

    /**
     * Time of the event in milliseconds.
     */
    long getTimestamp();
}
