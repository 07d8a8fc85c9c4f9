/*
 * The two ICE candidate modes a caller can choose between.
 */
package com.ixroto.mobile.api.utilities;

/**
 * ICE candidate handling: all candidates in the SDP (vanilla) or sent as they are found (trickle).
 */
public enum ICEOptions {
	ICE_VANILLA, ICE_TRICKLE
}
