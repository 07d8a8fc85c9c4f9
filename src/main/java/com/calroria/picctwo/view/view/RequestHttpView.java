/*
 * Generic HTTP result callbacks: raw success JSON, or error text and code.
 */
package com.calroria.picctwo.view.view;

public interface RequestHttpView<T> extends BaseView{
    void onRequestHttpSuccess(String successJson);//成功返回的数据
    void onReuestHttpFail(String err,int errCode);//请求错误的返回
}
