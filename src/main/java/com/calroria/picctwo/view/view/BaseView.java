/*
 * Loading-indicator callbacks shared by views that wait on requests.
 */
package com.calroria.picctwo.view.view;

public interface BaseView {
    void showLoading();
    void hideLoading();
}
