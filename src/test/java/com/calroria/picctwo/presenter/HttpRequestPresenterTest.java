/*
 * Drives HttpRequestPresenter.starReportInfo against the inherited mServer and records each view
 * callback as a string prefixed with whether it ran on the main looper. A real report must reach
 * the server under its flowId and come back as JSON on the UI thread. A null report must fail with
 * code -1 before the call returns and produce no further callback.
 */
package com.calroria.picctwo.presenter;

import android.app.Activity;
import android.os.Looper;

import com.calroria.picctwo.AppTestBase;
import com.calroria.picctwo.moudle.ReportInfoBen;
import com.calroria.picctwo.view.view.RequestHttpView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HttpRequestPresenterTest extends AppTestBase {

    /**
     * Filled by the view's callbacks: index 0 is the answer to the real report, index 1 the
     * failure for the null one.
     */
    private final List<String> mResults = new ArrayList<>();

    private final RequestHttpView<String> mView = new RequestHttpView<String>() {
        @Override
        public void onRequestHttpSuccess(String successJson) {
            // The prefix is "true" only when the callback runs on the main looper, e.g. "true
            // {...}" for a JSON success.
            mResults.add((Looper.myLooper() == Looper.getMainLooper()) + " " + successJson);
        }

        @Override
        public void onReuestHttpFail(String err, int errCode) {
            mResults.add((Looper.myLooper() == Looper.getMainLooper()) + " fail " + errCode);
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }
    };

    @Test
    public void reportInfoReachesTheServerAndTheViewOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReportInfoBen info = new ReportInfoBen();
        info.accountId = "1001";
        info.reportId = "R7";
        info.flowId = "F7";
        info.carNumber = "京G77777";
        new HttpRequestPresenter(activity, mView).starReportInfo(info);
        waitFor("the answer", () -> !mResults.isEmpty());
        // Only the first six characters are compared, because the JSON body varies; it must start
        // with "{" and have been delivered on the main looper.
        assertEquals("true {", mResults.get(0).substring(0, 6));
        assertEquals("R7", mServer.findCase("F7").reportId);

        new HttpRequestPresenter(activity, mView).starReportInfo(null);
        // Read without waitFor, so the failure for a null report must be delivered before
        // starReportInfo returns.
        assertEquals("true fail -1", mResults.get(1));
        // The pause gives any late extra callback time to arrive; the size check then shows the
        // null report produced exactly one.
        Thread.sleep(200);
        assertEquals(2, mResults.size());
    }
}
