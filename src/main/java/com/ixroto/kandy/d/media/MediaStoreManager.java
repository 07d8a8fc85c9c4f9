package com.ixroto.kandy.d.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.support.files.DirectoryHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The Class MediaStoreManager.
 */
public final class MediaStoreManager {

    private MediaStoreManager() {
    }

    /**
     * Gets the image thumbnail.
     *
     * @param fileUri
     *            the file uri
     * @return the image thumbnail
     */
    public static Bitmap getImageThumbnail(final Uri fileUri) {
        // Decodes the whole local file, then crops and scales it to 100 by 100.
        // OPTIONS_RECYCLE_INPUT recycles the full-size decoded bitmap, so only the returned
        // thumbnail stays usable.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(DirectoryHelper.getLocalFile(fileUri)
                                                       .getPath()), 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Gets the video thumbnail.
     *
     * @param fileUri
     *            the file uri
     * @return the video thumbnail
     */
    public static Bitmap getVideoThumbnail(final Uri fileUri) {
        // Uses the MINI_KIND frame size, and the path comes from the same local-file mapping as
        // image thumbnails.
        return ThumbnailUtils.createVideoThumbnail(DirectoryHelper.getLocalFile(fileUri)
                                                   .getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private static MediaStoreManager instance   = null;

    /**
     * Lazily creates the instance. All public thumbnail and image methods are static and do not
     * need it.
     */
    public static MediaStoreManager getInstance() {
        if (instance == null) {
            instance = new MediaStoreManager();
        }
        return instance;
    }

    /**
     * Gets the bitmap for the given content uri.
     *
     * @param uri
     *            the content uri
     * @return the bitmap, or null if it could not be loaded
     */
    public static Bitmap getContactImage(final Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(Kandy.getApplicationContext()
                                                     .getContentResolver(), uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KandyLog.e("KandyMediaStoreManager", "getContactImage:  " + e.getLocalizedMessage(), e);
        } catch (IOException e) {
            e.printStackTrace();
            KandyLog.e("KandyMediaStoreManager", "getContactImage:  " + e.getLocalizedMessage(), e);
        }
        return null;
    }

}
