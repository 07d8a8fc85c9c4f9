/*
 * Case list screen. initView finds the list, the refresh layout and the logout button, and
 * initEvent hands this activity to SurveyListPresenter, which sets up the list and loads data.
 * onResume shows the spinner and reloads every time the screen returns. The presenter answers
 * through requestSuccess or requestFail, which stop the spinner on the UI thread, and opens
 * evidence capture through skipVideoActivity. logout clears the login flag, signs out of Kandy
 * without waiting and returns to LoginActivity.
 */
package com.calroria.picctwo.view.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calroria.picctwo.AssessConfig;
import com.calroria.picctwo.R;
import com.calroria.picctwo.moudle.SurVeyBean;
import com.calroria.picctwo.presenter.SurveyListPresenter;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;
import com.calroria.picctwo.utils.PreferenceUtils;
import com.calroria.picctwo.view.view.LogoutView;
import com.calroria.picctwo.view.view.SurveyListView;
import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * 案件列表：下拉刷新，点击状态按钮进入视频取证
 */
public class MainActivity extends BaseActivity implements SurveyListView, LogoutView {
    private static final String TAG = MainActivity.class.getSimpleName();

    private LuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SurveyListPresenter mSurveyListPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mRecyclerView = findViewByIds(R.id.recycler_view);
        mSwipeRefreshLayout = findViewByIds(R.id.swipe_refresh);
        View logout = findViewByIds(R.id.btn_logout);
        // The logout button exists in the layout but only shows when AssessConfig.isShowOut is
        // true.
        logout.setVisibility(AssessConfig.isShowOut ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    @Override
    public void initEvent() {
        // Created in initEvent, which BaseActivity calls from onCreate, so the presenter exists
        // before onResume first uses it.
        mSurveyListPresenter = new SurveyListPresenter(this, this);
        mSurveyListPresenter.initRecyclerView();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSurveyListPresenter.loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到列表都重新加载（取证后案件状态会变）
        mSwipeRefreshLayout.setRefreshing(true);
        mSurveyListPresenter.loadData();
    }

    @Override
    public void skipVideoActivity(String userName, String flowId, String carNumbers, String reportNumber, String repAgentId) {
        // All five case values travel as extras under VideoEvidenceActivity's own key constants,
        // so the keys must match what that screen reads.
        Intent intent = new Intent(this, VideoEvidenceActivity.class);
        intent.putExtra(VideoEvidenceActivity.NAME, userName);
        intent.putExtra(VideoEvidenceActivity.FLOWID, flowId);
        intent.putExtra(VideoEvidenceActivity.CARNUMBER, carNumbers);
        intent.putExtra(VideoEvidenceActivity.REPORTID, reportNumber);
        intent.putExtra(VideoEvidenceActivity.AGENTID, repAgentId);
        startActivity(intent);
    }

    @Override
    public void requestSuccess(List<SurVeyBean> response) {
        // The presenter may call back from a network thread, so the spinner is stopped through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void requestFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                // On failure the spinner stops and a short load_fail toast tells the user.
                Toast.makeText(MainActivity.this, R.string.load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public LuRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public SystemHttpRequest getSystemRequest() {
        // Resolved through SystemManager on each call, not cached in this activity.
        return getSystem(SystemHttpRequest.class);
    }

    @Override
    public void logout() {
        // Cleared first, so the app counts as logged out locally even if the Kandy request below
        // fails.
        PreferenceUtils.setLogin(false);
        // The outcome is only logged; the screen switches right away without waiting for it.
        getSystem(SystemKandy.class).logout(new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                Log.d(TAG, "logout: onRequestSucceded");
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                Log.d(TAG, "logout: onRequestFailed " + responseCode + err);
            }
        });
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps back from returning to the list after logout.
        finish();
    }
}
