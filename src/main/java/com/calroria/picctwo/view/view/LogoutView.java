/*
 * Single callback asking the hosting screen to carry out logout.
 */
package com.calroria.picctwo.view.view;

public interface LogoutView {
    /**
     * 退出登录在Activity中实现
     */
    void logout();
}
