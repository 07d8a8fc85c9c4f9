/*
 * Thumbnail sizes; toString gives the lower-case name sent to the server, such as "small".
 */
package com.ixroto.kandy.api.services.chats;

import java.util.Locale;

/**
 * Size of a media thumbnail, by its name on the wire.
 */
public enum KandyThumbnailSize {
    SMALL, MEDIUM, LARGE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
