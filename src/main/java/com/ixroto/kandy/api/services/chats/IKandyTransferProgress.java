/*
 * Reports a media transfer's state and its percentage done.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * How far a media transfer has come.
 */
public interface IKandyTransferProgress {

    enum State {
        IN_PROGRESS, COMPLETED, CANCELED, FAILED
    }

    State getState();

    /**
     * Percent done, 0 to 100.
     */
    int getProgress();
}
