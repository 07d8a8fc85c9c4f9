package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.core.services.groups.storage.DefaultGroupDownloadPathBuilder;
import com.ixroto.kandy.support.files.DirectoryHelper;

import java.io.File;

/**
 * This class represents the settings for Kandy groups
 */
public class KandyGroupSettings {
    /**
     * A relative folder name that DirectoryHelper resolves. With a '/' separator it is "Kandy" +
     * "/" + "media" = "Kandy/media".
     */
    private final static String GROUP_MEDIA_FOLDER = Kandy.class.getSimpleName() + File.separator + "media";
    private ConnectionType autoDownloadGroupImage = ConnectionType.WIFI;
    private File downloadMediaPath;
    private IKandyGroupDownloadPathBuilder downloadMediaPathBuilder;

    /**
     * Default constructor for KandyGroupSettings
     */
    public KandyGroupSettings() {
        // If no default directory can be obtained, both downloadMediaPath and the builder stay
        // null until a setter is called, so both getters may return null.
        File defaultPath = getDefaultDownloadMediaPath();
        if (defaultPath != null) {
            downloadMediaPath = defaultPath;
            downloadMediaPathBuilder = new DefaultGroupDownloadPathBuilder(defaultPath);
        }
    }

    /**
     * Returns default root media path.
     *
     * @return {@link File}.
     */
    private File getDefaultDownloadMediaPath() {
        // prepare() runs before the folder is looked up or created, on every construction.
        DirectoryHelper.prepare();
        return DirectoryHelper.getOrCreateDirectory(GROUP_MEDIA_FOLDER);
    }

    /**
     * Get the type of connection which should be used for auto download group image.
     *
     * @return {@link ConnectionType}
     */
    public ConnectionType getAutoDownloadGroupImageConnectionType() {
        return this.autoDownloadGroupImage;
    }

    /**
     * Get the path to the folder where all downloaded group images will be placed.
     *
     * @return {@link File}
     */
    public File getDownloadMediaPath() {
        return this.downloadMediaPath;
    }

    /**
     * Get a builder method for path to the folder where all downloaded group images will be placed.
     *
     * @return {@link IKandyGroupDownloadPathBuilder}.
     */
    public IKandyGroupDownloadPathBuilder getDownloadMediaPathBuilder() {
        return downloadMediaPathBuilder;
    }

    /**
     * Set type of connection which should be used for auto download group image.
     * Default value is {@link ConnectionType#WIFI}.
     *
     * @param autoDownloadGroupImage - the type of connection to be used to for auto download group image as {@link ConnectionType}.
     */
    public void setAutoDownloadGroupImageConnectionType(ConnectionType autoDownloadGroupImage) {
        this.autoDownloadGroupImage = autoDownloadGroupImage;
    }

    /**
     * Set the path to the folder where all downloaded group images will be placed.
     *
     * @param downloadPath - the path as {@link File}.
     * @throws IllegalArgumentException if path to the file passed instead of path to the directory.
     */
    public void setDownloadMediaPath(File downloadPath) {
        // isFile() is false for a path that does not exist yet, so a missing directory is
        // accepted. A null argument fails here with NullPointerException rather than
        // IllegalArgumentException.
        if (downloadPath.isFile()) {
            throw new IllegalArgumentException(
                    "Invalid path, may be path to file and not to direcotory");
        }
        downloadMediaPath = downloadPath;
        // Setting a directory always replaces the builder, so any custom builder set earlier is
        // discarded.
        downloadMediaPathBuilder = new DefaultGroupDownloadPathBuilder(downloadPath);
    }

    /**
     * Set a builder method for path to the folder where all downloaded group images will be placed.
     *
     * @param downloadPath - the path as builder method which return {@link File}.
     * @throws IllegalArgumentException if the builder is null.
     */
    public void setDownloadMediaPath(IKandyGroupDownloadPathBuilder downloadPath) {
        if (downloadPath == null) {
            throw new IllegalArgumentException(
                    "Invalid path, may be path to file and not to direcotory");
        }

        // Only the builder changes. getDownloadMediaPath keeps returning the directory set before.
        downloadMediaPathBuilder = downloadPath;
    }

}
