/*
 * Confirmation dialog for ending evidence capture. onCreate sets its layout, and both OK and
 * cancel close the dialog and then tell the registered callback which was chosen.
 * setCancelable(false) stops back and outside touches from closing it, so one of the two buttons
 * is the only way out.
 */
package com.calroria.picctwo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.calroria.picctwo.R;

/**
 * Description: 确认结束视频取证
 */
public class EndEvidenceDialog extends Dialog {

    private onCommDilogCallBack mCallBack;

    public EndEvidenceDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    /**
     * The callback is read at click time, so it can be set before or after show; with none set,
     * both buttons just close the dialog.
     */
    public void setOnCommDilogCallBack(onCommDilogCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_end_evidence);
        setCancelable(false);
        findViewById(R.id.end_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onOkDialog();
                }
            }
        });
        findViewById(R.id.end_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onCancleDialog();
                }
            }
        });
    }

    public interface onCommDilogCallBack {
        void onOkDialog();

        void onCancleDialog();
    }
}
