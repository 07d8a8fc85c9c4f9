/*
 * Checks the log path end to end. A line logged through the SDK's LogManager must land, formatted
 * as "tag: message", in the file SystemLogHelper exposes, and uploadLogFile must then deliver that
 * file to the server. The upload result arrives asynchronously, so it is captured in an
 * AtomicReference and polled. The server's data directory must then hold exactly one saved file
 * containing the logged line.
 */
package com.calroria.picctwo.system;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.AppTestBase;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SystemLogHelperTest extends AppTestBase {

    @Test
    public void sdkLogGoesToTheFileAndTheFileIsUploaded() throws Exception {
        File file = SystemManager.getInstance().getSystem(SystemLogHelper.class).getLogFile();
        LogManager.log(Constants.LogLevel.ERROR, "H5", "register failed 503");
        // Read right after logging with no wait, so the line must already be written when
        // LogManager.log returns.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("H5: register failed 503"));

        final AtomicReference<String> result = new AtomicReference<>();
        SystemManager.getInstance().getSystem(SystemHttpRequest.class).uploadLogFile(new SystemCommon.onRequestCallBack() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFail(String msg) {
                result.set(msg);
            }
        });
        waitFor("the upload", () -> result.get() != null);
        assertEquals("ok", result.get());
        File[] saved = mServer.getDataDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("register failed 503"));
    }
}
