package com.ixroto.kandy.api.services.chats;

/**
 * Size of a media thumbnail, by its name on the wire.
 */
public enum KandyThumbnailSize {
    SMALL("small"), MEDIUM("medium"), LARGE("large");

    private final String mName;

    KandyThumbnailSize(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
