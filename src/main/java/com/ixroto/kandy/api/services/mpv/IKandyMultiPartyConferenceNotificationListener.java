package com.ixroto.kandy.api.services.mpv;

/**
 * Named by IKandyMultiPartyConferenceService, which nothing provides yet.
 */
public interface IKandyMultiPartyConferenceNotificationListener {
}
