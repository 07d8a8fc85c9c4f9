/*
 * Plays a raw audio resource on a loop while keeping at most one MediaPlayer: each play call first
 * releases any previous player, and pauseAndStopPlay frees the current one.
 */
package com.calroria.picctwo.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.calroria.picctwo.R;

/**
 * 等待坐席时循环播放的提示音。
 */
public class MediaPlayControl {

    private MediaPlayer mPlayer;

    public void playCallMp3(Context context) {
        // Releasing first keeps two players from overlapping when play is called twice in a row.
        pauseAndStopPlay();
        mPlayer = MediaPlayer.create(context, R.raw.call_wait);
        // MediaPlayer.create returns null when it cannot prepare the resource, and then nothing
        // plays.
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }

    public void pauseAndStopPlay() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            mPlayer.stop();
            mPlayer.release();
            // Cleared so a second stop call is a no-op, not a call on a released player.
            mPlayer = null;
        }
    }
}
