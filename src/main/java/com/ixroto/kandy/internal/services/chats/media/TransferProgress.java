/*
 * Tracks one media transfer through a state, a percentage and a separate cancel flag. The download
 * path calls reset, then update; cancel only raises the flag, and the transfer callback reads it
 * and moves the state itself.
 */
package com.ixroto.kandy.internal.services.chats.media;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * The progress of one media transfer; cancel() asks the transfer to stop.
 */
public class TransferProgress implements IKandyTransferProgress {

    /**
     * The fields are volatile so a cancel or update written on one thread is seen by reads on
     * another.
     */
    private volatile State mState = State.IN_PROGRESS;
    private volatile int mProgress;
    /**
     * Kept apart from the state: after cancel() the state stays IN_PROGRESS until the transfer
     * callback sets CANCELED.
     */
    private volatile boolean mCancelled;

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    /**
     * Leaves the cancel flag as it is; only reset clears it.
     */
    public void update(State state, int progress) {
        mState = state;
        mProgress = progress;
    }

    /**
     * A new transfer: in progress, at 0, not cancelled.
     */
    public void reset() {
        update(State.IN_PROGRESS, 0);
        mCancelled = false;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
