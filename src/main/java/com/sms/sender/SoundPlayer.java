/*
 * Plays the on or off sound through one MediaPlayer kept in a static field and reached through
 * getInstance. Each play stops and releases the previous player before creating a new one, so a
 * new sound cuts off one still playing.
 */
package com.sms.sender;

import android.content.Context;
import android.media.MediaPlayer;

import com.fennoro.R;

public class SoundPlayer {

    private SoundPlayer() {
    }

    private static SoundPlayer instance = null;
    private static MediaPlayer mediaPlayer;

    public static synchronized SoundPlayer getInstance() {
        if (null == instance) {
            synchronized (SoundPlayer.class) {
                if (null == instance) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    public void playOnSound(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // MediaPlayer.create returns null when it fails; in that case nothing plays, and the next
        // call skips the release because the field is null.
        mediaPlayer = MediaPlayer.create(context, R.raw.on);
        if (mediaPlayer != null)
            mediaPlayer.start();
    }


    public void playOffSound(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Same sequence as playOnSound with the off sound, sharing the same player field, so an on
        // sound and an off sound never overlap.
        mediaPlayer = MediaPlayer.create(context, R.raw.off);
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

}
