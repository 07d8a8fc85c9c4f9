/*
 * Wraps the system AudioManager for a call screen. register takes voice-call audio focus,
 * unregister gives it back, and the remaining methods switch the speaker, reset to normal mode and
 * report a wired headset. register and unregister must pass the same listener instance, which is
 * why it lives in a field.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话音频：扬声器、耳机检测、音频焦点。
 */
public class AudioModeManger {

    private AudioManager mAudioManager;

    /**
     * Focus changes are ignored; the listener exists so abandonAudioFocus can match the request
     * made in register.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public AudioModeManger(Context context) {
        // Taken from the application context, so the manager keeps no reference to the calling
        // activity.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void register() {
        mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void unregister() {
        mAudioManager.abandonAudioFocus(mFocusListener);
    }

    public void setSpeakerPhoneOn(boolean on) {
        mAudioManager.setSpeakerphoneOn(on);
    }

    /**
     * 恢复普通模式，关闭扬声器
     */
    public void setSpeakerInit() {
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public boolean isWiredHeadsetOn() {
        return mAudioManager.isWiredHeadsetOn();
    }
}
