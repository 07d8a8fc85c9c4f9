/*
 * A modal dialog that shows a message next to a ball animation. The message is stored by the
 * two-argument constructor and written into the inflated layout in onCreate. The show and dismiss
 * overrides start and stop the animation, so it only runs while the dialog is on screen.
 */
package com.calroria.picctwo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calroria.picctwo.R;

/**
 * Description: loading
 */

public class LoadingView extends Dialog {
    private BallFadeLoadingView mLoadView;
    private String mMessage;
    private Context mContext;
    /**
     * Leaves mMessage and mContext unset, so the message text view is given no text.
     */
    public LoadingView(Context context, int theme) {
        super(context, theme);
    }

    public LoadingView(Context context,String message) {
        this(context, R.style.DialogStyle);
        this.mMessage = message;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.loading_dialog, null);
        TextView tvMessage = view.findViewById(R.id.tvLoadingText);
        tvMessage.setText(mMessage);
        setContentView(view);
        mLoadView = view.findViewById(R.id.ballView);
        // Only touches outside are blocked; the back key can still cancel, because setCancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, and onCreate assigns mLoadView, so
        // starting the animators has to come after it.
        super.show();
        mLoadView.startAnimators();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // mLoadView is set in onCreate, which has not run if the dialog was never shown.
        if (mLoadView != null) {
            mLoadView.stopAnimators();
        }
    }
}
