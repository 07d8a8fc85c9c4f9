/*
 * Screen contract for the survey list: the presenter reports loaded beans or a failure, asks the
 * screen to open video for a case, and borrows the list, refresh layout and request helper from
 * the view.
 */
package com.calroria.picctwo.view.view;

import android.support.v4.widget.SwipeRefreshLayout;

import com.github.jdsjlzx.recyclerview.LuRecyclerView;
import com.calroria.picctwo.moudle.SurVeyBean;
import com.calroria.picctwo.system.SystemHttpRequest;

import java.util.List;

public interface SurveyListView{

    void skipVideoActivity(String userName, String flowId, String carNumbers, String reportNumber, String repAgentId);

    void requestSuccess(List<SurVeyBean> response);
    void requestFail();

    LuRecyclerView getRecyclerView();
    SwipeRefreshLayout getSwipeRefreshLayout();
    SystemHttpRequest getSystemRequest();


}
