/*
 * Tests MainActivity's case list for the account stored by storeLogin. It covers loading into the
 * RecyclerView, pull-to-refresh, a failed reload, the status button's text and colour per case
 * state, opening a case, and logout. open() builds the activity and waits until the first load
 * ends with rows, and row() forces a layout so view holders exist; together they let the tests
 * read rows as a user would. The server's cases are edited between loads to prove a refresh
 * re-reads them.
 */
package com.calroria.picctwo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.picctwo.AppTestBase;
import com.calroria.picctwo.R;
import com.calroria.picctwo.system.SystemKandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Set by open(); row() and pullToRefresh() read it, so open() must run first in each test.
     */
    private MainActivity mMain;

    private MainActivity open() throws Exception {
        storeLogin();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Requires both that the refresh indicator has stopped and that the adapter is non-empty,
        // so rows are never read from a load still in progress.
        waitFor("the list", () -> !mMain.getSwipeRefreshLayout().isRefreshing() && mMain.getRecyclerView().getAdapter().getItemCount() > 0);
        return mMain;
    }

    private View row(int position) {
        RecyclerView list = mMain.getRecyclerView();
        // An exact 720 by 4000 measure and layout makes the list bind its rows; without it
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pullToRefresh() throws Exception {
        // The private mListener is read by reflection and called directly, after
        // setRefreshing(true), to reproduce the state a user's pull leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        mMain.getSwipeRefreshLayout().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mMain.getSwipeRefreshLayout())).onRefresh();
    }

    @Test
    public void showsTheAccountsCasesAndReloadsOnPull() throws Exception {
        open();
        assertEquals(3, mMain.getRecyclerView().getAdapter().getItemCount());
        View row = row(0);
        assertEquals("R1", text(row, R.id.reportId));
        assertEquals("京A12345", text(row, R.id.car_number));
        assertEquals("2024-05-01 09:30", text(row, R.id.create_time));
        assertEquals(mApp.getString(R.string.status_untreated), text(row, R.id.btn_status));

        // The edit is made under the server's monitor so it does not race with requests being
        // served.
        synchronized (mServer) {
            mServer.findCase("F1").state = "tbc";
        }
        mServer.addCase("1001", "R4", "京D44444", "2024-05-04T10:00:00", "tbc", "F4", "agent01");
        // A case for account 1009 is added as well; the count of 4 after the reload shows that
        // only account 1001's cases are listed.
        mServer.addCase("1009", "R9", "京Z99999", "2024-05-04T10:00:00", "tbc", "F9", "agent01");
        pullToRefresh();
        // Polls row 0's status until it reads status_tbc, which only a reload can show.
        waitFor("the reloaded list", () -> mApp.getString(R.string.status_tbc).equals(text(row(0), R.id.btn_status)));
        assertEquals(4, mMain.getRecyclerView().getAdapter().getItemCount());
        assertFalse(mMain.getSwipeRefreshLayout().isRefreshing());
        // The new case R4 appears last, at index 3, after the three original cases.
        assertEquals("R4", text(row(3), R.id.reportId));
    }

    @Test
    public void failedLoadStopsTheRefreshAndSaysSo() throws Exception {
        open();
        // Stopping the server makes the reload fail: the list must keep its three old rows, and
        // only the indicator stops.
        mServer.stop();
        pullToRefresh();
        waitFor("the failure", () -> !mMain.getSwipeRefreshLayout().isRefreshing());
        assertEquals(mApp.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(3, mMain.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void statusButtonTextAndBackgroundFollowTheState() throws Exception {
        // With these two extra cases, the five rows cover one of each state, in the order of texts
        // and gray below.
        mServer.addCase("1001", "R4", "京D44444", "2024-05-04T10:00:00", "offline", "F4", "agent01");
        mServer.addCase("1001", "R5", "京E55555", "2024-05-05T10:00:00", "tbc", "F5", "agent01");
        open();
        int[] texts = {R.string.status_untreated, R.string.status_evidenced, R.string.status_checked, R.string.status_offline, R.string.status_tbc};
        // Only evidenced and checked cases get 0xFF616161; every other state gets 0xFF1565C0.
        boolean[] gray = {false, true, true, false, false};
        for (int i = 0; i < texts.length; i++) {
            Button status = (Button) row(i).findViewById(R.id.btn_status);
            assertEquals(mApp.getString(texts[i]), status.getText().toString());
            // The background must be a GradientDrawable, and its colour is read as the default of
            // its ColorStateList.
            int color = ((GradientDrawable) status.getBackground()).getColor().getDefaultColor();
            assertEquals("row " + i, gray[i] ? 0xFF616161 : 0xFF1565C0, color);
        }
    }

    @Test
    public void openCaseOpensTheVideoScreenClosedCasesToast() throws Exception {
        open();
        // Row 0 is an untreated case, so its button opens VideoEvidenceActivity with the login
        // name and the case's ids in the extras.
        row(0).findViewById(R.id.btn_status).performClick();
        Intent video = shadowOf(mMain).getNextStartedActivity();
        assertEquals(VideoEvidenceActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("zhang", video.getStringExtra(VideoEvidenceActivity.NAME));
        assertEquals("F1", video.getStringExtra(VideoEvidenceActivity.FLOWID));
        assertEquals("京A12345", video.getStringExtra(VideoEvidenceActivity.CARNUMBER));
        assertEquals("R1", video.getStringExtra(VideoEvidenceActivity.REPORTID));
        assertEquals("agent01", video.getStringExtra(VideoEvidenceActivity.AGENTID));

        // Rows 1 and 2 are already evidenced and checked, so each click only shows a toast.
        row(1).findViewById(R.id.btn_status).performClick();
        assertEquals("案件已取证", ShadowToast.getTextOfLatestToast());
        row(2).findViewById(R.id.btn_status).performClick();
        assertEquals("案件已定损", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumed the video intent above, so null here proves the closed
        // cases started nothing.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheFlagLogsOutOfKandyAndGoesBackToLogin() throws Exception {
        open();
        final SystemKandy kandy = mMain.getSystem(SystemKandy.class);
        final AtomicBoolean loggedIn = new AtomicBoolean();
        // Logs the Kandy session in directly, so the test can watch logout end it.
        kandy.userLogin(KANDY_USER, KANDY_PASSWORD, new KandyLoginResponseListener() {
            @Override
            public void onLoginSucceeded() {
                loggedIn.set(true);
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
            }
        });
        waitFor("the Kandy login", () -> loggedIn.get());
        // Sets the saved login flag by hand, so clearing it can be seen.
        mApp.getSharedPreferences("picc_user", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();

        mMain.findViewById(R.id.btn_logout).performClick();
        assertFalse(mApp.getSharedPreferences("picc_user", Context.MODE_PRIVATE).getBoolean("login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mMain.isFinishing());
        // The Kandy logout completes asynchronously, after the activity has already moved on to
        // LoginActivity.
        waitFor("the Kandy logout", () -> !kandy.checkLoginState());
    }
}
