package com.ixroto.kandy.api.services.common;

/**
 * Result of cancelling a transfer.
 */
public interface KandyResponseCancelListener extends KandyResponseListener {
}
