/*
 * Sets up the survey RecyclerView and fills it from the server. initRecyclerView must run before
 * loadData, because loadData's success path writes to mSurveyAdapter, which only initRecyclerView
 * creates. loadData reads the saved user from preferences and requests the list by account ID. It
 * parses the JSON array into SurVeyBean objects, tells the view, and then sets the adapter data on
 * the UI thread. Report taps in the adapter are forwarded to the view's skipVideoActivity.
 */
package com.calroria.picctwo.presenter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.github.jdsjlzx.recyclerview.LuRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.SurVeyBean;
import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.adapter.SurveyAdapter;
import com.calroria.picctwo.view.view.SurveyListView;

import java.util.ArrayList;
import java.util.List;

public class SurveyListPresenter {

    private static final String TAG = SurveyListPresenter.class.getSimpleName();

    private Activity mContext;

    private ArrayList<Integer> newList;

    /**
     * Replaced, not appended to, on each successful load, and shared with the posted adapter
     * update.
     */
    private ArrayList<SurVeyBean> mListData;

    private LuRecyclerView mRecyclerView;

    private SurveyAdapter mSurveyAdapter;

    /**
     * The list shows this wrapper, while data changes go through the inner mSurveyAdapter.
     */
    private LuRecyclerViewAdapter mLuRecyclerViewAdapter = null;

    private SurveyListView mSurveyView;

    public SurveyListPresenter(Activity context, SurveyListView surveyListView) {
        mContext = context;
        this.mSurveyView = surveyListView;
    }

    public void initRecyclerView() {
        mSurveyAdapter = new SurveyAdapter(mContext);
        mRecyclerView = mSurveyView.getRecyclerView();
        mSurveyAdapter = new SurveyAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mLuRecyclerViewAdapter = new LuRecyclerViewAdapter(mSurveyAdapter);
        mRecyclerView.setAdapter(mLuRecyclerViewAdapter);
        mLuRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
            }
        });
        // Forwards all five report fields unchanged, and skips the call if the view is null.
        mSurveyAdapter.setOnReportClickListener(new SurveyAdapter.ReportClickListener() {

            @Override
            public void skipVideoActivity(String name, String flowid, String carNumber, String reportId, String agentId) {
                if (mSurveyView != null) {
                    mSurveyView.skipVideoActivity(name, flowid, carNumber, reportId, agentId);
                }
            }
        });
        // With load-more off, the list shows exactly what the latest loadData call returned.
        mRecyclerView.setLoadMoreEnabled(false);
    }

    public void loadData() {
        UserBean userBen = PreferenceUtils.getUser();
        // With no saved user nothing is requested, so the view gets neither requestSuccess nor
        // requestFail.
        if (userBen != null) {
            mSurveyView.getSystemRequest().getSurveyList(userBen.getAccountId(), new HttpRequestClient.RequestHttpCallBack() {

                @Override
                public void onSuccess(final String json) {
                    // An empty reply is ignored, and neither view callback fires.
                    if (!TextUtils.isEmpty(json)) {
                        // TypeToken keeps the List<SurVeyBean> type so that Gson builds SurVeyBean
                        // elements rather than generic maps.
                        mListData = new Gson().fromJson(json, new TypeToken<List<SurVeyBean>>() {
                        }.getType());
                        // Called on the callback's thread; only the adapter update below is posted
                        // to the UI thread.
                        mSurveyView.requestSuccess(mListData);
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSurveyAdapter.setDataList(mListData);
                            }
                        });
                    }
                }

                @Override
                public void onFail(String err, int code) {
                    // Gets no error text or code, and runs on the callback's thread.
                    mSurveyView.requestFail();
                }
            });
        }
    }

}
