/*
 * List adapter that fills each survey row with report id, car number, a shortened creation time
 * and a status button. The bean's state string is mapped to a number that picks the button's label
 * and background. Tapping the button either asks the registered ReportClickListener to open video
 * for that case or, for evidenced and checked cases, shows a toast instead. The listener must be
 * set with setOnReportClickListener before any button is tapped, since the click handler calls it
 * without a null check.
 */
package com.calroria.picctwo.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calroria.picctwo.R;
import com.calroria.picctwo.moudle.SurVeyBean;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.viewholder.SuperViewHolder;

public class SurveyAdapter extends ListBaseAdapter<SurVeyBean> {
    private final static String TAG = SurveyAdapter.class.getSimpleName();

    private Context mContext;
    private ReportClickListener mListener;

    public SurveyAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_survey;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        final SurVeyBean bean = mDataList.get(position);
        TextView reportID = (TextView) holder.getView(R.id.reportId);
        TextView car_number = (TextView) holder.getView(R.id.car_number);
        TextView create_time = (TextView) holder.getView(R.id.create_time);
        Button btn_state = (Button) holder.getView(R.id.btn_status);

        reportID.setText(bean.getReportId());
        car_number.setText(bean.getCarNumber());
        create_time.setText(bean.getCtime());
        // Turns a time shaped like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm by replacing the T
        // and cutting off the seconds; a string shorter than 16 characters makes substring throw.
        create_time.setText(bean.getCtime().replace("T", " ").substring(0, 16));
        //更改item背景(status)
        int status = -1;
        // 0=未处理；1=已定损；2=已离线；3=待处理；4=已取证
        switch (bean.getState()) {
            // A null state makes this string switch throw NullPointerException; a state not listed
            // leaves status at -1.
            case "checked":
                status = 1;
                break;
            case "offline":
                status = 2;
                break;
            case "tbc":
                status = 3;
                break;
            case "evidenced":
                status = 4;
                break;
            case "untreated":
                status = 0;
                break;
        }
        // With -1 no case matches, so the button keeps whatever text and background it had.
        // Checked and evidenced get the gray background, the same two states the click handler
        // refuses.
        switch (status) {
            case 0:
                btn_state.setText(mContext.getResources().getString(R.string.status_untreated));
                btn_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_item));
                break;
            case 1:
                btn_state.setText(mContext.getResources().getString(R.string.status_checked));
                btn_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_item_gray));
                break;
            case 2:
                btn_state.setText(mContext.getResources().getString(R.string.status_offline));
                btn_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_item));
                break;
            case 3:
                btn_state.setText(mContext.getResources().getString(R.string.status_tbc));
                btn_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_item));
                break;
            case 4:
                btn_state.setText(mContext.getResources().getString(R.string.status_evidenced));
                btn_state.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_item_gray));
                break;
        }

        btn_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: " + bean.getState());
                // Every other state, including offline, tbc, untreated and unlisted ones, goes to
                // video; the user name comes from the stored login request data, not from the
                // bean.
                if (!(bean.getState()).equals("evidenced") && !(bean.getState().equals("checked"))) {
                    Log.d(TAG, "onClick: getUserRequestData" + PreferenceUtils.getUserRequestData().toString());
                    mListener.skipVideoActivity(PreferenceUtils.getUserRequestData().getLoginName(), bean.getFlowId(), bean.getCarNumber(), bean.getReportId(), bean.getAgentId());//跳转video
                } else if (bean.getState().equals("evidenced")) {
                    Toast.makeText(mContext, "案件已取证", Toast.LENGTH_LONG).show();
                } else if (bean.getState().equals("checked")) {
                    Toast.makeText(mContext, "案件已定损", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 点击回调
     * @param listener
     */
    public void setOnReportClickListener(ReportClickListener listener) {
        Log.d(TAG, "setOnReportClickListener: ");
        mListener = listener;
    }
    /**
     * The adapter passes reportId as reportNumber and agentId as repAgentId, in this parameter
     * order.
     */
    public  interface ReportClickListener{
        void skipVideoActivity(String userName, String flowId, String carNumber, String reportNumber, String repAgentId);
    }
}
