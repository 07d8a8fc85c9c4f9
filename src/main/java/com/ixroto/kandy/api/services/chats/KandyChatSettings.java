package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.services.chats.media.FileDownloadPathBuilder;
import com.ixroto.kandy.support.files.DirectoryHelper;

import java.io.File;

/**
 * Container for the Chat & media module chat settings.
 */
public class KandyChatSettings {
	public static final KandyThumbnailSize DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE = KandyThumbnailSize.MEDIUM;
	public static final int MESSAGE_MEDIA_MAX_SIZE = 20;
	public static final int MESSAGE_TEXT_MAX_SIZE = 1;
	/**
	 * This resolves to the relative folder "Kandy/media", which DirectoryHelper places under its
	 * download location.
	 */
	private static final String MESSAGE_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";
	private ConnectionType autoDownloadMediaConnectionType;
	private KandyThumbnailSize autoDownloadThumbnailSize;
	private File downloadMediaPath;
	private IKandyChatDownloadPathBuilder downloadMediaPathBuilder;
	private int mediaMaxSize;
	private boolean smsInviteEnabled;

	public KandyChatSettings() {
		// If no default folder is available, both the path and the builder stay null, and their
		// getters return null.
		File messageMediaFolderPath = getDefaultDownloadMediaPath();

		if (messageMediaFolderPath != null) {
			downloadMediaPathBuilder = new FileDownloadPathBuilder(messageMediaFolderPath);
			this.downloadMediaPath = messageMediaFolderPath;
		}
		// Defaults are a maximum size of 20, auto-download only on WIFI, MEDIUM thumbnails, and
		// SMS invite disabled.
		this.mediaMaxSize = MESSAGE_MEDIA_MAX_SIZE;
		this.autoDownloadMediaConnectionType = ConnectionType.WIFI;
		autoDownloadThumbnailSize = DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE;
	}

	/**
	 * Return file object of the default path for the media download.<br/>
	 * This initialized as [Kandy.class Name]/media
	 * 
	 * @return File with the default path to download media
	 */
	private File getDefaultDownloadMediaPath() {
		// The result is not used. The call is kept ahead of the static lookup below.
		DirectoryHelper.getInstance();
		return DirectoryHelper.getDownloadMediaFolderPath(MESSAGE_MEDIA_FOLDER);
	}

	/**
	 * Return connection type to auto download media.
	 * 
	 * @return Connection type
	 */
	public ConnectionType getAudoDownloadMediaConnectionType() {
		return autoDownloadMediaConnectionType;
	}

	/**
	 * Get the thumbnail size to automatically download.
	 * 
	 * @return Thumbnail size of the default:
	 *         {@link KandyChatSettings#DEFAULT_AUTO_DOWNLOAD_THUMBNAIL_SIZE}
	 */
	public KandyThumbnailSize getAutoDownloadThumbnailSize() {
		return autoDownloadThumbnailSize;
	}

	/**
	 * Get the File instance of path where the media is saved.
	 * 
	 * @return File with path to save the downloaded media
	 */
	public File getDownloadMediaPath() {
		return downloadMediaPath;
	}

	/**
	 * This is null when no default folder was available and no path has been set.
	 */
	public IKandyChatDownloadPathBuilder getDownloadMediaPathBuilder() {
		return downloadMediaPathBuilder;
	}

	/**
	 * Return the maximum media size that can be sent.
	 * 
	 * @return Maximum size
	 */
	public int getMediaMaxSize() {
		return mediaMaxSize;
	}
	
	public boolean isSmsInviteEnabled() {
		return smsInviteEnabled;
	}

	/**
	 * Set the connection type to auto download media.
	 * 
	 * @param autoDownloadMediaConnectionType
	 *            Connection type
	 */
	public void setAutoDownloadMediaConnectionType(ConnectionType autoDownloadMediaConnectionType) {
		this.autoDownloadMediaConnectionType = autoDownloadMediaConnectionType;
	}

	/**
	 * Set the thumbnail size to automatically download.
	 * 
	 * @param thumbnailSize
	 *            Thumbnail size of the {@link KandyChatSettings}.
	 */
	public void setAutoDownloadThumbnailSize(KandyThumbnailSize thumbnailSize) {
		this.autoDownloadThumbnailSize = thumbnailSize;
	}
	/**
	 * Set the builder of the folder to which media files are downloaded.
	 * 
	 * @param _downloadMediaPathBuilder
	 *            Builder object for the download folder path
	 * @throws IllegalArgumentException
	 *             Thrown if _downloadMediaPathBuilder is null.
	 */
	public void setDownloadMediaPath(IKandyChatDownloadPathBuilder _downloadMediaPathBuilder) {
		// Only the builder is replaced here. downloadMediaPath keeps its old value and may no
		// longer match the builder.
		if (_downloadMediaPathBuilder == null) {
			throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
		}
        this.downloadMediaPathBuilder = _downloadMediaPathBuilder;
	}

	/**
	 * Set the folder to which media files are downloaded.<br/>
	 * Successful downloads are saved to this folder.<br/>
	 * This method initiates the downloadMediaPathBuilder with
	 * IKandyChatDownloadPathBuilder.
	 * 
	 * @param downloadMediaPath
	 *            File object which points to the download folder path
	 * @throws IllegalArgumentException
	 *             Thrown if downloadMediaPath is a file.
	 */
	public void setDownloadMediaPath(File downloadMediaPath) {
		// A null argument throws NullPointerException. A path that does not exist passes this
		// check and is not created here.
		if (downloadMediaPath.isFile()) {
			throw new IllegalArgumentException("Invalid path, may be path to file and not to direcotory");
		}
		this.downloadMediaPath = downloadMediaPath;
		// Path and builder are set together so that both point to the same folder.
		downloadMediaPathBuilder = new FileDownloadPathBuilder(downloadMediaPath);
	}

	/**
	 * set the maximum size that can be sent via chat.
	 * 
	 * @param mediaMaxSize
	 *            Maximum media size
	 * @throws KandyIllegalArgumentException
	 *             Thrown if mediaMaxSize parameter is below 0 or above MESSAGE_MEDIA_MAX_SIZE
	 */
	public void setMediaMaxSize(int mediaMaxSize) throws KandyIllegalArgumentException {
		// The accepted range is 0 to 20 inclusive, so 0 is allowed and 21 throws.
		if (mediaMaxSize < 0 || mediaMaxSize > MESSAGE_MEDIA_MAX_SIZE) {
			throw new KandyIllegalArgumentException("Media max size exceeded");
		}
		this.mediaMaxSize = mediaMaxSize;		
	}

	public void setSmsInviteEnabled(boolean smsInviteEnabled) {
		this.smsInviteEnabled = smsInviteEnabled;
	}
}
