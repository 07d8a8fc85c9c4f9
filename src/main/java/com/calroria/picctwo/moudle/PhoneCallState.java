/*
 * Wraps a single PhoneSendMsg under the field named message, with no behaviour.
 */
package com.calroria.picctwo.moudle;

/**
 * 电话状态消息
 */
public class PhoneCallState {

    public PhoneSendMsg message;
}
