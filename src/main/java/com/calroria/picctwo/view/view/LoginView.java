/*
 * Callbacks from the login presenter to its screen for each login outcome, plus getters through
 * which the presenter pulls the request body and system helpers from the view.
 */
package com.calroria.picctwo.view.view;

import com.calroria.picctwo.moudle.UserBean;
import com.calroria.picctwo.system.SystemHttpRequest;
import com.calroria.picctwo.system.SystemKandy;

public interface LoginView extends BaseView{
    void LoginToKandy(UserBean userBean);

    void LoginCandySuccess();//kandy登录成功
    void LoginCandyFail();
    void LoginBFail(String err, int errCode);

    //======================== 以下方法是为界面和Presenter transfer data
    SystemKandy getSystemKandy();//获取祖宗kandy
    SystemHttpRequest getSystemRequest();//获取请求用System
    String getRequestBody();//获取post的 body

}
