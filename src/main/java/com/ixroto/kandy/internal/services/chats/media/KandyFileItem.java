/*
 * Holds a received message's media file as the server describes it, parsed once in the
 * constructor. It also carries the local uris that KandyChatService sets after a download, and one
 * TransferProgress shared by that download and by cancelMediaTransfer. Date added and date
 * modified both come from the same timestamp.
 */
package com.ixroto.kandy.internal.services.chats.media;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;

import org.json.JSONObject;

import java.util.UUID;

/**
 * A media file that a received message carries, as the server describes it:
 * {"uuid", "name", "mime_type", "size", "timestamp"}; the local uri is set once it is downloaded.
 */
public class KandyFileItem implements IKandyImageItem {

    /**
     * Not final because setServerUUID may replace it after construction.
     */
    private UUID mServerUUID;
    private final String mName;
    private final String mMimeType;
    private final long mSize;
    private final long mDate;
    private Uri mLocalDataUri;
    private Uri mLocalThumbnailUri;
    /**
     * One progress object for the item's whole life; each download resets it rather than replacing
     * it, so a cancel always reaches the running transfer.
     */
    private final TransferProgress mTransferProgress = new TransferProgress();

    public KandyFileItem(JSONObject json) {
        // A uuid that is not in the standard form makes UUID.fromString throw, so the item cannot
        // be built.
        mServerUUID = UUID.fromString(json.optString("uuid"));
        // The null default keeps an absent name null, which lets FileDownloadPathBuilder fall back
        // to the message uuid.
        mName = json.optString("name", null);
        mMimeType = json.optString("mime_type", null);
        // optLong yields 0 when size or timestamp is absent or not numeric.
        mSize = json.optLong("size");
        mDate = json.optLong("timestamp");
    }

    @Override
    public long getDateAdded() {
        return mDate;
    }

    @Override
    public long getDateModified() {
        return mDate;
    }

    @Override
    public String getDisplayName() {
        return mName;
    }

    @Override
    public String getFileExtension() {
        // Takes the text after the last dot: "archive.tar.gz" gives "gz", a name without a dot or
        // a null name gives null, and "file." gives empty text.
        int dot = mName == null ? -1 : mName.lastIndexOf('.');
        return dot < 0 ? null : mName.substring(dot + 1);
    }

    @Override
    public Uri getLocalDataUri() {
        return mLocalDataUri;
    }

    public void setLocalDataUri(Uri uri) {
        mLocalDataUri = uri;
    }

    @Override
    public Uri getLocalThumbnailUri() {
        return mLocalThumbnailUri;
    }

    public void setLocalThumbnailUri(Uri uri) {
        mLocalThumbnailUri = uri;
    }

    @Override
    public long getMediaSize() {
        return mSize;
    }

    @Override
    public UUID getServerUUID() {
        return mServerUUID;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public void setServerUUID(UUID uuid) {
        mServerUUID = uuid;
    }

    @Override
    public TransferProgress getTransferProgress() {
        return mTransferProgress;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }
}
