package com.ixroto.mobile.api.utilities;

/**
 * ICE (STUN/TURN) servers.
 */
public class ICEServers {
}
