/*
 * Holds distinct integer codes, 100 to 102, one for each permission kind grouped under
 * PermissionMode.
 */
package com.calroria.picctwo.application;

public class Constant {


    public static class PermissionMode{
        // 电话权限
        public static final int READ_PHONE_STATE = 100;

        public static final int READ_EXTERNAL_STORAGE = 101;

        public static final int WRITE_EXTERNAL_STORAGE = 102;
    }

}
