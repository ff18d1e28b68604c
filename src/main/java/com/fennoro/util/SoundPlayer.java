/*
 * Plays one raw sound resource at a time through a single lazily created instance. play releases
 * any current player before creating a new one, and the completion listener releases it again when
 * the sound ends, so the instance holds at most one MediaPlayer.
 */
package com.fennoro.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 用来实现播放声音的工具类
 */
public class SoundPlayer {

    private MediaPlayer player = null;

    private static SoundPlayer instance = null;

    public static SoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }

        return instance;
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void play(Context context, int resId) {
        stop();
        try {
            // If create returns null, the NullPointerException on the next line is caught and
            // nothing plays.
            player = MediaPlayer.create(context, resId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.start();
        } catch (Exception e) {
        }
    }

}
