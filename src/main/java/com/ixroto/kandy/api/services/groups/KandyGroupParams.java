package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.common.KandyBaseParams;

/**
 * This class represents the common group parameters.
 */
public class KandyGroupParams extends KandyBaseParams{

    private final static String TAG = "KandyGroupParams";

    /**
     * Get the group Image.
     *
     * @return the group Image as {@link IKandyImageItem}.
     */
    public IKandyImageItem getGroupImage() {
        // The image, name and URI fields used here are inherited from KandyBaseParams, not
        // declared in this class.
        return mImage;
    }

    /**
     * Get the Group Name.
     *
     * @return the group name.
     */
    public String getGroupName() {
        return mName;
    }

    /**
     * Get the group Image URI, could be null.
     *
     * @return the group Image URI of the image.
     */
    public Uri getImageUri() {
        return mImageUri;
    }

    /**
     * Set Group Image to the new group {@link IKandyImageItem}.
     * Could be null.
     *
     * @param image the image to be set to the new group.
     */
    public void setGroupImage(IKandyImageItem image) {
        // Stored as given with no check. Null is accepted.
        this.mImage = image;
    }

    /**
     * Set Group Image URI to the new group {@link Uri}.
     *
     * @param uri of group to new group URI as  {@link Uri}.
     * @throws KandyIllegalArgumentException if the URI is rejected.
     */
    public void setGroupImageUri(Uri uri) throws KandyIllegalArgumentException {
        // Any URI check and the KandyIllegalArgumentException come from the inherited setImageUri.
        // This method adds no validation of its own.
        setImageUri(uri);
    }

    /**
     * Set Group Name to the new group.
     *
     * @param name the name to be set to the new group.
     */
    public void setGroupName(String name) {
        this.mName = name;
    }
}
