package com.ixroto.mobile.api.utilities;

/**
 * Audio codec settings, including the encoding bitrate.
 */
public class AudioCodecConfiguration {
	private int maxBitrate;

	public void setMaxBitrate(int maxBitrate) {
		this.maxBitrate = maxBitrate;
	}

	public int getMaxBitrate() {
		return maxBitrate;
	}
}
