/*
 * Holds two arrays of codec names given at construction; the getters return those same arrays, so
 * changes through them reach the set.
 */
package com.ixroto.mobile.api.utilities;

/**
 * Preferred audio and video codec names, in order.
 */
public class CodecSet {
	private String[] audioCodecs;
	private String[] videoCodecs;

	public CodecSet(String[] audioCodecs, String[] videoCodecs) {
		this.audioCodecs = audioCodecs;
		this.videoCodecs = videoCodecs;
	}

	public String[] getAudioCodecs() {
		return audioCodecs;
	}

	public String[] getVideoCodecs() {
		return videoCodecs;
	}
}
