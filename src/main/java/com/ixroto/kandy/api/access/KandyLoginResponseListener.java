/*
 * Receives login's outcome: success after registration, or a failure code and message.
 */
package com.ixroto.kandy.api.access;

/**
 * Result of KandyAccess.login.
 */
public interface KandyLoginResponseListener {

    void onLoginSucceeded();

    void onRequestFailed(int responseCode, String err);
}
