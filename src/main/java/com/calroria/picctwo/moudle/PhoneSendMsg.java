package com.calroria.picctwo.moudle;

/**
 * Values match the PHONE_PSTN_* constants in AssessConfig, with text as the matching label.
 */
public class PhoneSendMsg {

    /**
     * 有来电  pstnComing       挂断电话 pstnEnd
     */
    public String command;

    /**
     * 电话结束    有来电
     */
    public String text;

}
