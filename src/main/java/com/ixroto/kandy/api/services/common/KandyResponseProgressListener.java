/*
 * Adds progress updates during a transfer to the usual success or failure result.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Result of a transfer, with its progress on the way.
 */
public interface KandyResponseProgressListener extends KandyResponseListener {

    void onProgressUpdate(IKandyTransferProgress progress);
}
