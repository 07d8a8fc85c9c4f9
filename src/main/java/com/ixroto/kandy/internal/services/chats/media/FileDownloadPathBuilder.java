/*
 * Maps a message to the file its media is saved as: one fixed folder, named after the file item's
 * display name, or after the message uuid when there is no file item or no name.
 */
package com.ixroto.kandy.internal.services.chats.media;

import com.ixroto.kandy.api.services.chats.IKandyChatDownloadPathBuilder;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;

import java.io.File;

/**
 * Puts a message's media in one folder, under the media's display name (else the message id).
 */
public class FileDownloadPathBuilder implements IKandyChatDownloadPathBuilder {

    private final File mFolder;

    public FileDownloadPathBuilder(File folder) {
        mFolder = folder;
    }

    @Override
    public File getDownloadFile(IKandyMessage message) {
        String name = null;
        if (message.getMediaItem() instanceof IKandyFileItem) {
            name = ((IKandyFileItem) message.getMediaItem()).getDisplayName();
        }
        // Example: a display name "report.pdf" gives folder/report.pdf. Two messages with the same
        // display name map to the same file.
        return new File(mFolder, name != null ? name : message.getUUID().toString());
    }
}
