/*
 * Receives success, or a failure code and message, for requests returning no data.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Result of a request that returns nothing but success or failure.
 */
public interface KandyResponseListener {

    void onRequestSucceded();

    void onRequestFailed(int responseCode, String err);
}
