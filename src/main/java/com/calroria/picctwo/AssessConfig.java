/*
 * Holds compile-time switches and the phone-call state constants. The command strings pstnComing
 * and pstnEnd are the values the PhoneSendMsg command field carries, and each has a matching
 * display text.
 */
package com.calroria.picctwo;

/**
 * 定义用户切换变量
 */
public class AssessConfig {

    /**
     * 当前运行环境版本标识
     */
    public static final String CURRENTDEBUGVERSION = "pro4";

    /**
     * 是否输入IP地址
     */
    public static final boolean isShowIpDialog = false;

    public static final boolean isShowOut = true;

    /**
     * 接入电话有来电
     */
    public static final String PHONE_PSTN_COMMING = "pstnComing";
    /**
     * 接入电话有来电文字说明
     */
    public static final String PHONE_PSTN_COMMING_TXT = "有来电";
    /**
     * 电话结束命令
     */
    public static final String PHONE_PSTN_END = "pstnEnd";
    /**
     * 接入电话结束说明
     */
    public static final String PHONE_PSTN_END_TXT = "电话结束";
}
