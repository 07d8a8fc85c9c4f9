/*
 * Serialises a report to JSON with Gson and submits it through the HTTP request system. The
 * success or failure result reaches the view on the Activity's UI thread. A null report fails at
 * once with code -1 on the calling thread, and no request is sent.
 */
package com.calroria.picctwo.presenter;

import android.app.Activity;

import com.google.gson.Gson;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.ReportInfoBen;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.view.view.RequestHttpView;

public class HttpRequestPresenter extends BasePresenter {

    private RequestHttpView mRequestHttpView;

    private Activity mContext;

    public HttpRequestPresenter(Activity context, RequestHttpView request) {
        mContext = context;
        mRequestHttpView = request;
    }

    /**
     * 将报案信息提交给服务器
     */
    public void starReportInfo(ReportInfoBen moudle) {
        if (moudle == null) {
            // Reached on the caller's thread without the null check the callbacks use, so
            // mRequestHttpView must be set before this call.
            mRequestHttpView.onReuestHttpFail("moudle i null", -1);
        } else {
            String info = new Gson().toJson(moudle);
            getSystem(SystemHttpRequest.class).startEvidence(info, new HttpRequestClient.RequestHttpCallBack() {

                @Override
                public void onSuccess(final String json) {
                    // runOnUiThread runs at once if already on the main thread and posts
                    // otherwise, so the view is always called on the main thread.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The view is read again when the posted task runs, and the check
                            // skips delivery if it is null by then.
                            if (mRequestHttpView != null) {
                                mRequestHttpView.onRequestHttpSuccess(json);
                            }
                        }
                    });
                }

                @Override
                public void onFail(final String err, final int code) {
                    // The failure path uses the same hand-off, passing the error text and code
                    // through unchanged.
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mRequestHttpView != null) {
                                mRequestHttpView.onReuestHttpFail(err, code);
                            }
                        }
                    });
                }
            });
        }
    }
}
