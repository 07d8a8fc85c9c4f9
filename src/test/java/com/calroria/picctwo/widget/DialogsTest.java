/*
 * Tests the app's dialog widgets on a bare Activity under a plain Application, so no app start-up
 * runs. ShowPhoneDialog must show its two texts, hide cancel when asked, report ok and dismiss
 * itself. CustomDialog's select and radio dialogs must show their message and title, hide cancel
 * in the radio form, route clicks to the listener and close. dissMissDilog must dismiss the dialog
 * last shown. All clicks are recorded in one list, so their order is checked too.
 */
package com.calroria.picctwo.widget;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.calroria.picctwo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    private Activity mActivity;
    /**
     * Each clicked button appends its name; the string form, such as "[cancel, confirm]", checks
     * the order.
     */
    private final List<String> mClicks = new ArrayList<>();

    @Before
    public void openActivity() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneDialogShowsTwoTextsAndHidesCancelOnRequest() {
        // A last argument of false hides the cancel button; true shows it, as the second dialog
        // below checks.
        ShowPhoneDialog dialog = new ShowPhoneDialog(mActivity, "京A12345", "13800000000", false);
        dialog.setOnDialohClickListener(new ShowPhoneDialog.onDialogListenerCallBack() {
            @Override
            public void onOkCliclck() {
                mClicks.add("ok");
            }

            @Override
            public void onCancleCliclck() {
                mClicks.add("cancel");
            }
        });
        dialog.show();
        assertEquals("京A12345", text(dialog, R.id.msg));
        assertEquals("13800000000", text(dialog, R.id.msg1));
        assertEquals(View.GONE, dialog.findViewById(R.id.cancle).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("[ok]", mClicks.toString());
        // Clicking ok dismisses the dialog as well as calling the listener.
        assertFalse(dialog.isShowing());

        ShowPhoneDialog withCancel = new ShowPhoneDialog(mActivity, "a", "b", true);
        withCancel.show();
        assertEquals(View.VISIBLE, withCancel.findViewById(R.id.cancle).getVisibility());
    }

    @Test
    public void selectDialogHasTwoButtonsRadioDialogOne() {
        CustomDialog.DialogClickListener listener = new CustomDialog.DialogClickListener() {
            @Override
            public void confirm() {
                mClicks.add("confirm");
            }

            @Override
            public void cancel() {
                mClicks.add("cancel");
            }
        };
        // The message is passed first and lands in dialog_msg; the title goes to dialog_title.
        CustomDialog.bulider().showSelectDialog(mActivity, "重新加载？", "数据错误", listener);
        Dialog select = ShadowDialog.getLatestDialog();
        assertEquals("重新加载？", text(select, R.id.dialog_msg));
        assertEquals("数据错误", text(select, R.id.dialog_title));
        // Cancel calls listener.cancel, which gives the first entry in the click list, and
        // dismisses the dialog.
        select.findViewById(R.id.dialog_cancle).performClick();
        assertFalse(select.isShowing());

        CustomDialog.bulider().showRadioDialog(mActivity, "网络错误", listener);
        Dialog radio = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, radio.findViewById(R.id.dialog_cancle).getVisibility());
        radio.findViewById(R.id.dialog_ok).performClick();
        // The select dialog's cancel comes first, then the radio dialog's confirm.
        assertEquals("[cancel, confirm]", mClicks.toString());

        CustomDialog.bulider().showSelectDialog(mActivity, "取消请求？", listener);
        // dissMissDilog is called through a second bulider() call and must still close the dialog
        // shown by the first, so the two calls share that dialog.
        CustomDialog.bulider().dissMissDilog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
