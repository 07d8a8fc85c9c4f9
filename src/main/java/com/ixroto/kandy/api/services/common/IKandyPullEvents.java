/*
 * Asks the server for waiting events and reports success or failure.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Fetches the events that wait at the server; each one goes to the notification listeners.
 */
public interface IKandyPullEvents {

    void pullEvents(KandyResponseListener listener);
}
