/*
 * Chooses the file a group's image is downloaded to, given the group id.
 */
package com.ixroto.kandy.api.services.groups;

import java.io.File;

/**
 * Names the file that a group's downloaded image is written to.
 */
public interface IKandyGroupDownloadPathBuilder {

    File getDownloadFile(String groupId);
}
