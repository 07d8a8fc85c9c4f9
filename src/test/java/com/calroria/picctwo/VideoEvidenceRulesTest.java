/*
 * Pins the rules the session's jobs rest on, mostly by calling the screen and the systems directly
 * rather than through the agent. It covers how control chats set the hang-up question and the
 * session, the texts for termination codes, and the paging and amount format of the pay dialog. It
 * also covers what the waiting screen shows when no agent is online, the request is gone, polling
 * fails or a capture fails. idleFor drives the timing, so delayed checks fire without real
 * waiting.
 */
package com.calroria.picctwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.ReportPay;
import com.calroria.picctwo.system.SystemCommon;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.view.activity.VideoEvidenceActivity;
import com.calroria.picctwo.widget.ShowPaySumDialog;
import com.ixroto.kandy.api.services.calls.KandyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.appserver.AppServer;

/**
 * The rules the session's jobs rest on: control messages, termination messages, the pay dialog, the error
 * paths and retry counters of the waiting and the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEvidenceRulesTest extends VideoEvidenceTestBase {

    @Test
    public void controlMessagesSetTheHangUpQuestionAndSession() {
        open();
        // onChatReceive runs on the test thread, which Robolectric makes the main thread, so each
        // flag can be checked right after.
        activity.onChatReceive("{\"subType\":{\"forensicsEnd\":{\"isEnd\":\"0\"}}}");
        // isEnd 0 and 2 both set mIsConfirmEnd, only 1 clears it, and evidenced 0 sets it again.
        assertTrue(activity.mIsConfirmEnd);
        activity.onChatReceive("{\"subType\":{\"forensicsEnd\":{\"isEnd\":\"2\"}}}");
        assertTrue(activity.mIsConfirmEnd);
        activity.onChatReceive("{\"subType\":{\"forensicsEnd\":{\"isEnd\":\"1\"}}}");
        assertFalse(activity.mIsConfirmEnd);
        activity.onChatReceive("{\"subType\":{\"evidenced\":\"0\"}}");
        assertTrue(activity.mIsConfirmEnd);
        // a screenshot order missing one of its keys takes no picture
        activity.onChatReceive("{\"subType\":{\"forensicsScreenshot\":{\"isShot\":\"0\",\"lossId\":\"1\",\"reportId\":\"R1\"}}}");
        // Without location no shot is taken, so PiccShot is never created and list returns null.
        assertNull(new File(Environment.getExternalStorageDirectory(), "PiccShot").list());
        activity.onChatReceive("{\"session\":\"start\"}");
        assertTrue(activity.mIsSession);
        // ended must finish the screen; idle(50) lets queued main-thread work run before the
        // check.
        activity.onChatReceive("{\"session\":\"ended\"}");
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void terminationMessages() {
        // No screen is opened; each code maps to a fixed text, and JobsTest compares its toasts
        // against these.
        SystemKandy kandy = SystemManager.getInstance().getSystem(SystemKandy.class);
        assertEquals("您已挂断视频", kandy.getTermaintedMsg(9901));
        assertEquals("您已拒接视频", kandy.getTermaintedMsg(9902));
        assertEquals("视频异常中断", kandy.getTermaintedMsg(9951));
        assertEquals("坐席已结束视频", kandy.getTermaintedMsg(200));
    }

    @Test
    public void payDialogPagesAndShowsAmountsInWan() {
        // A plain Activity hosts the dialog, and the callback is null because the test only pages.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<ReportPay> pays = new ArrayList<>();
        for (String money : new String[]{"99999", "123456", "500"}) {
            ReportPay pay = new ReportPay();
            pay.money = money;
            pay.carNum = "京A" + money;
            pay.describe = "d" + money;
            pays.add(pay);
        }
        SystemManager.getInstance().getSystem(SystemCommon.class).showPaySumDilog(host, pays, null);
        ShowPaySumDialog dialog = (ShowPaySumDialog) ShadowDialog.getLatestDialog();
        TextView money = dialog.findViewById(R.id.money);
        View left = dialog.findViewById(R.id.left_icon);
        View right = dialog.findViewById(R.id.right_icon);
        // The first pay, 99999, shows in yuan as a double with one decimal, and the left arrow is
        // hidden on the first page.
        assertEquals("￥ 99999.0 元", money.getText().toString());
        assertEquals(View.GONE, left.getVisibility());
        right.performClick();
        // 123456 divided by 10000 gives 12.3456, shown with 万, and a middle page shows both
        // arrows.
        assertEquals("￥ 12.3456万 元", money.getText().toString());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // Reaching the last pay hides the right arrow, and changeIndex(true) there stays on the
        // last pay's car number.
        assertEquals(View.GONE, right.getVisibility());
        dialog.changeIndex(true);
        assertEquals("京A500", ((TextView) dialog.findViewById(R.id.carnumber)).getText().toString());
        // an empty list has nothing to page to
        SystemManager.getInstance().getSystem(SystemCommon.class).showPaySumDilog(host, new ArrayList<ReportPay>(), null);
        // With no pays, the right arrow is hidden from the start.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.right_icon).getVisibility());
    }

    @Test
    public void noAgentOnlineClosesFromTheTip() {
        // addAgent with false marks agent01 offline over the online entry from startServers.
        mServer.addAgent("agent01", false);
        controller = Robolectric.buildActivity(VideoEvidenceActivity.class,
                new Intent().putExtra("flowid", "F1").putExtra("agentid", "agent01")).setup();
        activity = controller.get();
        waitFor(() -> activity.getString(R.string.no_service_online).equals(dialogText()));
        // dialog_ok on the tip must finish the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollAnsweringGoneSaysCancelledAndCancelButtonEndsTheSession() throws Exception {
        open();
        AppServer.ServiceReq r = mServer.requests().get(0);
        // The session is ended on the server directly with the recorded request id and token, so
        // the screen learns of it only through its own polling; both callbacks are left empty.
        SystemManager.getInstance().getSystem(SystemHttpRequest.class).endSession(r.requestId, r.userAccessToken, new HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFail(String err, int code) {
            }
        });
        waitFor(() -> mServer.requests().isEmpty());
        // Moving the clock 1 s lets the next poll run and find the request gone; that dialog's ok
        // finishes the screen.
        idleFor(1000);
        waitFor(() -> "当前请求已取消".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();

        // A fresh screen opens in the same test; canclesession asks first, and confirming must
        // finish the screen and end the request on the server.
        open();
        activity.findViewById(R.id.canclesession).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> mServer.requests().isEmpty());
    }

    @Test
    public void pollFailingWithoutReconnectionOffersRetryAfterTenSeconds() {
        // the screen closed before the check fires: nothing shows on it
        pollFailsWithoutNetwork();
        // In the first round the port is restored and the screen destroyed before the 10 s check
        // is due, so advancing the clock must show no dialog.
        mApp.getSharedPreferences("ip", 0).edit().putString("port", String.valueOf(mServer.getPort())).commit();
        controller.destroy();
        waitFor(() -> mServer.requests().isEmpty());
        idleFor(10000);
        assertNull(dialogText());

        // The second round keeps the screen open, so 10 s after the network error the
        // data_err_reload dialog must show; the port stays at 1 this time.
        pollFailsWithoutNetwork();
        idleFor(10000);
        waitFor(() -> activity.getString(R.string.data_err_reload).equals(dialogText()));
    }

    private void pollFailsWithoutNetwork() {
        open();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi connects and then every network is lost, each change announced by a broadcast so
        // the screen's receiver sees both.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(20);
        shadowOf(cm).setActiveNetworkInfo(null);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the app server can no longer be reached
        mApp.getSharedPreferences("ip", 0).edit().putString("port", "1").commit();
        // Advancing 1 s lets the next poll fail, and with no network that must show the
        // network_err dialog.
        idleFor(1000);
        waitFor(() -> activity.getString(R.string.network_err).equals(dialogText()));
    }

    @Test
    public void huaweiPhotoRetriesOnceThenShowsFailureOrUploads() {
        // Set before open so the screen sees this manufacturer from the start.
        ShadowBuild.setManufacturer("HUAWEI");
        open();
        // waiting: the local view has no frame yet, so both captures fail
        activity.findViewById(R.id.camera).performClick();
        TextView text = activity.findViewById(R.id.toast_txt);
        // The failure shows in the screen's own toast_txt view. The camera button stays disabled
        // until 1 s of looper time passes, after which image_toast is hidden.
        assertEquals(activity.getString(R.string.screenshot_fail), text.getText().toString());
        assertFalse(activity.findViewById(R.id.camera).isClickable());
        idleFor(1000);
        assertTrue(activity.findViewById(R.id.camera).isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.image_toast).getVisibility());
        // a frame drawn while the failed capture waits to retry: the retry is uploaded
        Thread main = Thread.currentThread();
        KandyView local = activity.findViewById(R.id.localview);
        new Thread(() -> {
            long end = System.currentTimeMillis() + 5000;
            while (main.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            local.getRenderer().renderFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }).start();
        activity.findViewById(R.id.camera).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The retried capture is uploaded as one file named with flow id F1.
        assertEquals(1, mServer.getDataDir().list((d, name) -> name.startsWith("shot-F1-")).length);
    }
}
