/*
 * A dialog that pages through a list of payment reports, showing one report's car number, amount
 * and description at a time. The list is copied at construction. onCreate builds the views, and
 * the shared index, which starts at 0, is moved by the arrow icons through changeIndex. Each
 * amount string is parsed to a float and passed through conversion, which switches values of
 * 100000 or more to units of 万. The agree and disagree buttons notify an optional listener and
 * then dismiss.
 */
package com.calroria.picctwo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.R;
import com.calroria.picctwo.moudle.ReportPay;
import com.calroria.picctwo.system.SystemCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 获取赔付金额
 */

public class ShowPaySumDialog extends Dialog {

    private LinearLayout mCancleButton;
    private LinearLayout mOkaButton;
    /**
     * Private and never assigned elsewhere in this class, so it stays true and the disagree button
     * is shown.
     */
    private boolean mIsShowCancle = true;
    private TextView mCarNum, mMoneyMsg, mDescribeMsg;
    private ImageView mLeftIcon, mRightIcon;
    private List<ReportPay> mReportPays = new ArrayList<>();
    /**
     * Position in mReportPays of the report on screen; for a non-empty list, changeIndex keeps it
     * within 0 to size-1.
     */
    private int index = 0;
    private Context mContext;

    public void setOnDialogButtonClickListener(onDialogListenerCallBack mListener) {
        this.mListener = mListener;
    }

    private onDialogListenerCallBack mListener;

    public interface onDialogListenerCallBack {
        void onOkCliclck();

        void onCancleCliclck();
    }

    public String TAG = ShowPaySumDialog.class.getSimpleName();

    public ShowPaySumDialog(@NonNull Context context, List<ReportPay> reportPays) {
        super(context, R.style.MyDialog);
        mContext = context;
        mReportPays.clear();
        // The caller's list is copied, so later changes to it don't affect paging; a null list
        // makes addAll throw NullPointerException.
        mReportPays.addAll(reportPays);
        Log.d(TAG, "ShowPaySumDialog: " + 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        setCanceledOnTouchOutside(false);
        initView();//初始化页面

        Window dialogWindow = getWindow();
        dialogWindow.setType(8);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // Three quarters of the screen width in integer math, e.g. 1080 gives 3240 / 4 = 810. The
        // cast needs the context to be an Activity, or it throws ClassCastException.
        lp.width = SystemManager.getInstance().getSystem(SystemCommon.class).getScreenWidth((Activity) mContext) * 3 / 4;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Holds the formatted amount of the first report; changeIndex uses its own local of the same
     * name.
     */
    String num;

    private void initView() {
        mCarNum = findViewById(R.id.carnumber);
        mLeftIcon = findViewById(R.id.left_icon);
        mRightIcon = findViewById(R.id.right_icon);
        mMoneyMsg = findViewById(R.id.money);
        mDescribeMsg = findViewById(R.id.describe);

        // An empty list leaves all three text views with their layout defaults.
        if (mReportPays.size() > 0)

        {
            // Float.parseFloat throws NumberFormatException for a non-numeric string; "88" becomes
            // 88.0f and shows as "￥ 88.0 元".
            num = conversion(Float.parseFloat(mReportPays.get(0).money), null);
            mMoneyMsg.setText("￥ " + num + " 元");
            mDescribeMsg.setText(mReportPays.get(0).describe);
            mCarNum.setText(mReportPays.get(0).carNum);
        }

        mOkaButton = findViewById(R.id.agreenn);
        mOkaButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onOkCliclck();
                }
                dismiss();
            }
        });
        // The first report is on screen, so there is nothing to page back to.
        mLeftIcon.setVisibility(View.GONE);
        if (mReportPays.

                size() <= 1)

        {
            // With a single entry, or none, there is nothing to page forward to either.
            mRightIcon.setVisibility(View.GONE);
        }

        mCancleButton = findViewById(R.id.disagreent);
        mCancleButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCancleCliclck();//返回取消
                }
                dismiss();
            }
        });
        //判断是否显示取消按钮
        if (mIsShowCancle)

        {
            mCancleButton.setVisibility(View.VISIBLE);
        } else

        {
            mCancleButton.setVisibility(View.GONE);
        }

        mLeftIcon.setVisibility(View.GONE);
        mLeftIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                changeIndex(false);
            }
        });
        mRightIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                changeIndex(true);

            }
        });

    }

    /**
     * Steps the index, clamps it to the list bounds, sets the arrows and shows that report. With 3
     * reports at index 2, a next step gives 3, which is clamped back to 2; the right arrow is
     * hidden and the left one shown. An empty list clamps the index to -1, and get then throws.
     */
    public void changeIndex(boolean isNext) {
        if (isNext)

        {
            index++;
        } else

        {
            index--;
        }

        if (index < 0)

        {
            index = 0;
        } else if (index > mReportPays.size() - 1)

        {
            index = mReportPays.size() - 1;
        }

        // Index 0 is checked first, so it wins when the list has a single entry.
        if (index == 0)

        {
            mLeftIcon.setVisibility(View.GONE);
            mRightIcon.setVisibility(View.VISIBLE);
        } else if (index == mReportPays.size() - 1)

        {
            mRightIcon.setVisibility(View.GONE);
            mLeftIcon.setVisibility(View.VISIBLE);
        } else

        {
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "changeIndex: " + mReportPays.get(index).carNum);
        Log.d(TAG, "changeIndex: money" + mReportPays.get(index).money);
        Log.d(TAG, "changeIndex: money" + mReportPays.get(index).describe);

        mCarNum.setText(mReportPays.get(index).carNum);

        // Same formatting as in initView, applied to the newly selected report.
        String num = conversion(Float.parseFloat(mReportPays.get(index).money), null);
        mMoneyMsg.setText("￥ " + num + " 元");
        mDescribeMsg.setText(mReportPays.get(index).describe);

    }

    /**
     * @param num   数字
     * @param digit 保留x位小数
     * @return String 数字转万单位
     */

    public String conversion(float num, Integer digit) {
        String result;

        // Values below 100000 come back in float's string form, e.g. 99999.5f gives "99999.5".
        if (num < 100000)

        {//小于则原样返回
            result = num + "";
        } else

        {//大于则进行万单位换算,保留digit位小数（四舍五入）

            String character = "万";
            // The float is widened to double before dividing: 123456 gives 12.3456, shown as
            // "12.3456万" with no digit, or "12.35万" with digit 2, rounded by String.format in the
            // default locale.
            double num2 = (double) num / 10000;
            if (digit != null)

            {//若需保留几位小数
                String rs = String.format("%." + digit + "f", num2);
                result = rs + character;
            } else

            {//不保留，转化成单位一样返回,
                result = num2 + character;
            }

        }

        return result;

    }

}
