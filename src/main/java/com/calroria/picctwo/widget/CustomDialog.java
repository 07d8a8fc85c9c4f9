/*
 * Shared singleton for message dialogs. Every public variant goes through one private show, which
 * first closes any dialog still open and then builds a new one that touching outside does not
 * close. The title hides when empty, and the cancel button shows only for the select variant. The
 * last dialog is kept so dissMissDilog can close it, and each button dismisses before calling the
 * listener.
 */
package com.calroria.picctwo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.picctwo.R;

/**
 * 提示对话框：选择（确定、取消）和单按钮（确定），同一时间只显示一个
 */
public class CustomDialog {

    private static CustomDialog mInstance;

    private Dialog mDialog;

    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized CustomDialog bulider() {
        if (mInstance == null) {
            mInstance = new CustomDialog();
        }
        return mInstance;
    }

    public void showSelectDialog(Activity activity, String msg, DialogClickListener listener) {
        show(activity, null, msg, true, listener);
    }

    public void showSelectDialog(Activity activity, String msg, String title, DialogClickListener listener) {
        show(activity, title, msg, true, listener);
    }

    public void showRadioDialog(Activity activity, String msg, DialogClickListener listener) {
        show(activity, null, msg, false, listener);
    }

    public void dissMissDilog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a stale reference is never dismissed
        // twice.
        mDialog = null;
    }

    private void show(Activity activity, String title, String msg, boolean isSelect, final DialogClickListener listener) {
        dissMissDilog();
        // Takes an Activity because a dialog needs that activity's window to attach to.
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        // A null or empty title leaves the title row gone, so two-argument calls show only the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);
        Button cancel = dialog.findViewById(R.id.dialog_cancle);
        // The radio variant hides cancel, so OK and confirm are the only way out.
        cancel.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is called without a null check, so every show call needs a non-null
                // listener.
                listener.cancel();
            }
        });
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.confirm();
            }
        });
        mDialog = dialog;
        dialog.show();
    }
}
