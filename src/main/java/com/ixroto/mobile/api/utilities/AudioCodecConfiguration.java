package com.ixroto.mobile.api.utilities;

/**
 * Audio codec settings.
 */
public class AudioCodecConfiguration {
}
