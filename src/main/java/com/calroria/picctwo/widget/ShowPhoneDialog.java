/*
 * A dialog showing two lines of text with an OK button and an optional cancel button. The
 * constructor stores the texts and the cancel flag, and onCreate applies them through initView.
 * Each button notifies the listener if one is set and then dismisses.
 */
package com.calroria.picctwo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.picctwo.R;

/**
 * Description: 显示车辆信息和联系方式
 */

public class ShowPhoneDialog extends Dialog {

    private TextView mContenMsg, mContextMsgTwoTextView;
    private Button mCancleButton;
    private Button mOkaButton;
    private boolean mIsShowCancle = true;
    private String mMsgContent, mContextMsgTwo;

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setOnDialohClickListener(onDialogListenerCallBack listener) {
        this.mListener = listener;
    }

    private onDialogListenerCallBack mListener;

    public interface onDialogListenerCallBack {
        void onOkCliclck();

        void onCancleCliclck();
    }

    /**
     * Passing false for isShowCancle leaves only the OK button.
     */
    public ShowPhoneDialog(@NonNull Context context, String msg, String msg2, boolean isShowCancle) {
        super(context, R.style.MyDialog);
        mMsgContent = msg;
        mContextMsgTwo = msg2;
        mIsShowCancle = isShowCancle;
    }//控制取消按钮是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone);
        // The back key still cancels the dialog, and then neither callback fires, since only the
        // button listeners call them.
        setCanceledOnTouchOutside(false);
        initView();//初始化页面

    }

    private void initView() {
        mContenMsg = findViewById(R.id.msg);
        mContenMsg.setText(mMsgContent);
        mContextMsgTwoTextView = findViewById(R.id.msg1);
        mContextMsgTwoTextView.setText(mContextMsgTwo);
        mOkaButton = findViewById(R.id.ok);
        mOkaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onOkCliclck();
                }
                // The dialog closes even when no listener is set.
                dismiss();
            }
        });

        mCancleButton = findViewById(R.id.cancle);
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancleCliclck();//返回取消
                }
                dismiss();
            }
        });
        //判断是否显示取消按钮
        if (mIsShowCancle) {
            mCancleButton.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the button out of the layout, not just out of sight.
            mCancleButton.setVisibility(View.GONE);
        }
    }


}
