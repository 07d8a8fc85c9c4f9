package com.ixroto.kandy.api.services.chats;

import android.net.Uri;

import com.ixroto.kandy.internal.services.chats.media.TransferProgress;

import java.util.UUID;

public interface IKandyFileItem extends IKandyMediaItem {
	
	/**
	 * Get Date/Time when the media was added.
	 * 
	 * @return Date/Time in milliseconds when the media was added.
	 */
	long getDateAdded();
	
	/**
	 * Get Date/Time when the media was modified.
	 * 
	 * @return Date/Time in milliseconds when the media was modified.
	 */
	long getDateModified();
	
	String getDisplayName();
	
	String getFileExtension();
	
	/**
	 * Local location of the media data, separate from the server-side UUID.
	 */
	Uri getLocalDataUri();
	
	Uri getLocalThumbnailUri();
	
	/**
	 * Get media size in bytes.
	 * 
	 * @return Media size in bytes.
	 */
	long getMediaSize();
	
	/**
	 * Paired with setServerUUID, so this value can change after the item is created.
	 */
	UUID getServerUUID();
	
	String getTitle();
	
	void setServerUUID(UUID uuid);
	
	/**
	 * Get transfer progress data.
	 * 
	 * @return Transfer progress data.
	 */
	TransferProgress getTransferProgress();
	
}
