/*
 * A full-screen dialog that shows a claim form image loaded from a URL, with download and cancel
 * buttons. The whole view is built in the constructor rather than in onCreate, so its views exist
 * as soon as the object is made. Each button reports to an optional callback and then dismisses
 * the dialog. The callback field is read only at click time, so setButtonCallBack can be called at
 * any point before a click.
 */
package com.calroria.picctwo.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.calroria.picctwo.R;
import com.calroria.picctwo.utils.ImageLoadUtil;

/**
 * Description: 显示理赔单内容
 */

public class ShowClaimFormDialog extends Dialog {

    private static final String TAG = ShowClaimFormDialog.class.getSimpleName();
    public View mRootview;
    private Context mContext;
    private String mClaimFromurl;
    private ImageView mClaimFormImg;
    private Button mDownLoad, mCancle;
    private onButtonClickCallBack mRequestCallBack;

    public ShowClaimFormDialog(@NonNull Context context, String subfromurl) {
        super(context, R.style.remote_dialog_style);
        mContext = context;
        // With neither outside touches nor the back key able to close it, the two buttons are the
        // only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.mClaimFromurl = subfromurl;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        mRootview = layoutInflater.inflate(R.layout.dialog_claimform, null);
        // initView searches mRootview directly, so it needs only the inflation above, not
        // setContentView.
        initView();//initview
        setContentView(mRootview);

        Window dialogWindow = getWindow();
        dialogWindow.setType(8);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Both dimensions fill the parent, so the dialog covers the screen whatever gravity is
        // set.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }


    private void initView() {
        mClaimFormImg = mRootview.findViewById(R.id.claim_form);
        // A null or empty URL skips loading, and the ImageView keeps whatever the layout gives it.
        if (mClaimFromurl != null && !mClaimFromurl.equals("")) {
            Log.d(TAG, "initView: mClaimFormImg" + mClaimFormImg);
            Log.d(TAG, "initView: mClaimFromurl" + mClaimFromurl);
            ImageLoadUtil.loadImageUrL(mContext, mClaimFromurl, mClaimFormImg);
        }
        mDownLoad = mRootview.findViewById(R.id.download);
        mDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//图片下载
                if (mRequestCallBack != null) {//选择结果
                    // Passes the URL given to the constructor, which may be null or empty; any
                    // actual download happens in the callback.
                    mRequestCallBack.onDownload(mClaimFromurl);
                }
                // The dialog closes whether or not a callback is set.
                dismiss();
            }
        });

        mCancle = mRootview.findViewById(R.id.cancle);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRequestCallBack != null) {//选择结果
                    mRequestCallBack.onCanccle();
                }
                dismiss();
            }
        });
    }

    public void setButtonCallBack(onButtonClickCallBack callBack) {
        this.mRequestCallBack = callBack;
    }

    public interface onButtonClickCallBack {
        void onDownload(String url);

        void onCanccle();
    }
}
