/*
 * Plain holder pairing a device ID with a login name, both strings.
 */
package com.calroria.picctwo.moudle;

public class LoginStatusBen {

    public String deviceID;
    public String loginName;
}
