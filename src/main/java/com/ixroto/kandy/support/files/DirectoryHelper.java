/*
 * Resolves Kandy's folders under the application's external downloads directory and maps uris to
 * local files. prepare makes sure the root exists, getOrCreateDirectory builds a named subfolder
 * on top of it, and both return null rather than throw when storage is missing or a folder cannot
 * be made. getLocalFile turns file uris into paths directly and asks the content resolver for
 * content uris.
 */
package com.ixroto.kandy.support.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.File;

/**
 * Kandy's folders under the application's download location, and the local file behind a uri.
 */
public final class DirectoryHelper {

    private static final String TAG = "DirectoryHelper";
    private static DirectoryHelper instance = null;

    private DirectoryHelper() {
    }

    /**
     * All working methods are static, so this instance carries no state.
     */
    public static synchronized DirectoryHelper getInstance() {
        if (instance == null) {
            instance = new DirectoryHelper();
        }
        return instance;
    }

    /**
     * The download location, created if missing; null without a context or storage.
     */
    public static File prepare() {
        Context context = Kandy.getApplicationContext();
        // getExternalFilesDir returns null when shared storage is unavailable; that null is
        // returned without a log.
        File root = context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A path that exists as a plain file, or that mkdirs cannot create, yields null.
        if (root != null && !root.isDirectory() && !root.mkdirs()) {
            KandyLog.w(TAG, "prepare: cannot create " + root);
            return null;
        }
        return root;
    }

    /**
     * The folder of the given relative name under the download location, created if missing;
     * null when it cannot be had.
     */
    public static File getOrCreateDirectory(String name) {
        File root = prepare();
        if (root == null) {
            return null;
        }
        File folder = new File(root, name);
        // Same rule as prepare: an existing non-directory or a failed mkdirs gives null and a
        // warning.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            KandyLog.w(TAG, "getOrCreateDirectory: cannot create " + folder);
            return null;
        }
        return folder;
    }

    /**
     * Same result as getOrCreateDirectory for the same name.
     */
    public static File getDownloadMediaFolderPath(String name) {
        return getOrCreateDirectory(name);
    }

    /**
     * The file a file uri names, or the one a content uri's media row points at (null if none).
     */
    public static File getLocalFile(Uri uri) {
        // A uri with no scheme is taken as a plain path, so "/sdcard/a.jpg" becomes that file.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = Kandy.getApplicationContext().getContentResolver()
                .query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            // Only the first row is read, and a null DATA value gives null.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released even when reading it throws.
                cursor.close();
            }
        }
        return null;
    }
}
