/*
 * Login request body filled through setters and posted as JSON by responseLoginAssess. Only
 * loginName can be read back; the other fields exist only for serialization.
 */
package com.calroria.picctwo.moudle;

/**
 * 登录请求body
 */
public class UserRequestMoudle {

    private String deviceID;   // 设备id
    private String loginName;  // 登录账号
    private String password;   // 密码
    private String type;       // 登录类型

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(String type) {
        this.type = type;
    }
}
