/*
 * Mirrors every SDK log line to logcat and appends it, with a timestamp, to a file under the app's
 * private files directory, so that one file holds the SDK's log history. init must run before log
 * or getLogFile, because it is what builds the file path. start then registers this object as the
 * SDK logger through Configuration. log is synchronized, so concurrent SDK threads never
 * interleave lines or share the date format at the same moment.
 */
package com.calroria.picctwo.system;

import android.content.Context;
import android.util.Log;

import com.calroria.library.base.BaseSystem;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK的日志写入文件，uploadLogFile上传这个文件
 */
public class SystemLogHelper extends BaseSystem implements LoggingInterface {

    private File mLogFile;

    /**
     * SimpleDateFormat is not thread-safe; it is only touched inside the synchronized log method.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public void init(Context context) {
        mLogFile = new File(new File(context.getFilesDir(), "log"), "sdk.log");
    }

    @Override
    public void destroy() {
    }

    /**
     * 设为SDK的日志（Configuration.setLogger）
     */
    public void start() {
        Configuration.getInstance().setLogger(this);
    }

    public File getLogFile() {
        return mLogFile;
    }

    @Override
    public synchronized void log(Constants.LogLevel level, String tag, String message) {
        Log.d(tag, message);
        // Recreates the "log" directory on every call, so a directory deleted at runtime comes
        // back; a failed mkdirs surfaces as an IOException when the writer opens.
        mLogFile.getParentFile().mkdirs();
        // Append mode, opened and closed per line, so each entry reaches the file immediately and
        // earlier entries are kept; a line reads "<time> <level> <tag>: <message>".
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            writer.write(mFormat.format(new Date()) + " " + level + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            // Write failures only go to logcat and are never thrown back into the SDK's logging
            // call.
            Log.e("SystemLogHelper", "log: " + e);
        }
    }
}
