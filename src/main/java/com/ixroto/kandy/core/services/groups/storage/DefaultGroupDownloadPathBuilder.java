/*
 * Maps a group id to a file directly under one fixed folder, so the same id always resolves to the
 * same path. For example, folder "imgs" with id "g1" gives "imgs/g1".
 */
package com.ixroto.kandy.core.services.groups.storage;

import com.ixroto.kandy.api.services.groups.IKandyGroupDownloadPathBuilder;

import java.io.File;

/**
 * Puts each group's image in one folder, named by the group id.
 */
public class DefaultGroupDownloadPathBuilder implements IKandyGroupDownloadPathBuilder {

    private final File mFolder;

    public DefaultGroupDownloadPathBuilder(File folder) {
        mFolder = folder;
    }

    @Override
    public File getDownloadFile(String groupId) {
        return new File(mFolder, groupId);
    }
}
