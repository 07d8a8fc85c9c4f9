/*
 * Base for parameter objects: subclasses read and write the protected name, image item and image
 * uri directly. Only the uri goes through a setter, and it rejects null and leaves the earlier
 * value unchanged.
 */
package com.ixroto.kandy.core.services.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Name and image shared by the parameters of groups and the like.
 */
public class KandyBaseParams {

    protected String mName;
    protected IKandyImageItem mImage;
    protected Uri mImageUri;

    /**
     * @throws KandyIllegalArgumentException if the uri is null
     */
    protected void setImageUri(Uri uri) throws KandyIllegalArgumentException {
        if (uri == null) {
            throw new KandyIllegalArgumentException("Invalid image uri");
        }
        mImageUri = uri;
    }
}
