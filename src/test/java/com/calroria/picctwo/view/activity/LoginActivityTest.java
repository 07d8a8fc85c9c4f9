/*
 * Exercises LoginActivity through its real views. It types the account and password, clicks login,
 * and reads the tip dialog, loading dialog, toasts and next started activity through Robolectric
 * shadows. A good login must pass the server check and then Kandy, store the user and open
 * MainActivity, while blank fields and a wrong password each give their own tip. Other tests cover
 * a Kandy failure after a good server check, the back key closing every activity and replacing
 * SystemHttpRequest, and the IP dialog pointing requests at the inherited server's port.
 */
package com.calroria.picctwo.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.AppTestBase;
import com.calroria.picctwo.R;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.view.ShowIpControlDialog;
import com.calroria.picctwo.widget.LoadingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh activity on each call, so several logins in one test never share view state;
     * the click starts the login before anything is awaited.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.etPassWord)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private String tip(LoginActivity activity) throws Exception {
        // Keeps polling until the latest dialog has a dialog_msg view, then returns that message
        // text.
        waitFor("a tip", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    @Test
    public void logsInAtTheServerThenKandyAndOpensTheCaseList() throws Exception {
        final LoginActivity activity = login("zhang", "123456");
        // Taken right after the click, with no wait: the login must show its LoadingView with the
        // loading_login text synchronously.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingView && loading.isShowing());
        assertEquals(mApp.getString(R.string.loading_login), ((TextView) loading.findViewById(R.id.tvLoadingText)).getText().toString());

        // Waits until the activity is finishing and the loading dialog is gone, so the assertions
        // below see the completed login.
        waitFor("the case list", () -> activity.isFinishing() && !loading.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Account id 1001 comes from the server's answer for zhang; the login name comes from the
        // saved request data.
        assertEquals("1001", PreferenceUtils.getUser().getAccountId());
        assertEquals("zhang", PreferenceUtils.getUserRequestData().getLoginName());
        assertTrue(activity.getSystem(SystemKandy.class).checkLoginState());
    }

    @Test
    public void loginTipsForBlankAccountBlankPasswordAndWrongPassword() throws Exception {
        // An account of a single space still gets tip_input_account, so whitespace-only input
        // counts as blank.
        assertEquals(mApp.getString(R.string.tip_input_account), tip(login(" ", "123456")));
        assertEquals(mApp.getString(R.string.tip_input_password), tip(login("zhang", "")));
        assertEquals(mApp.getString(R.string.login_err), tip(login("zhang", "wrong")));
    }

    @Test
    public void failedKandyLoginToastsLoginFail() throws Exception {
        // li's server credentials are valid, but the last argument gives li a Kandy password that
        // the Kandy login rejects, so the flow stops at the login_fail toast.
        mServer.addAccount("li", "654321", "1002", KANDY_USER, "not-the-kandy-password");
        final LoginActivity activity = login("li", "654321");
        waitFor("the login_fail toast", () -> mApp.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After a Kandy failure the login screen stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backExitsTheApp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second activity is opened to show that back closes every open activity, not just the
        // login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemHttpRequest before = activity.getSystem(SystemHttpRequest.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
        // The registry hands out a new SystemHttpRequest after back, so the old instance was
        // dropped on exit.
        assertNotSame(before, SystemManager.getInstance().getSystem(SystemHttpRequest.class));
    }

    @Test
    public void ipDialogPointsTheRequestsAtTheSavedServer() throws Exception {
        // Clearing the "ip" preferences first means only the values saved through the dialog below
        // decide where requests go.
        mApp.getSharedPreferences("ip", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShowIpControlDialog dialog = new ShowIpControlDialog(activity);
        // The listener does nothing, so the ok click alone must take effect on where requests go.
        dialog.setOnDialohClickListener(new ShowIpControlDialog.onDialogListenerCallBack() {
            @Override
            public void onOkCliclck(String ip, String port) {
            }
        });
        dialog.show();
        ((EditText) dialog.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.port)).setText(String.valueOf(mServer.getPort()));
        dialog.findViewById(R.id.ok).performClick();

        final AtomicReference<String> answer = new AtomicReference<>();
        activity.getSystem(SystemHttpRequest.class).getSurveyList("1001", new com.calroria.picctwo.https.HttpRequestClient.RequestHttpCallBack() {
            @Override
            public void onSuccess(String json) {
                answer.set(json);
            }

            @Override
            public void onFail(String err, int code) {
                answer.set("fail " + code);
            }
        });
        waitFor("the answer", () -> answer.get() != null);
        // The whole answer is the failure message; a plate number from the case list proves the
        // server at that port answered.
        assertTrue(answer.get(), answer.get().contains("京A12345"));
    }
}
