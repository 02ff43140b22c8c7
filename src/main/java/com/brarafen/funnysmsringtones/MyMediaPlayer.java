/*
 * Keeps one process-wide MediaPlayer, so starting any sound first stops and frees the one before.
 * Every caller reaches it through getInstance, and the looping flag is read from preferences at
 * each play.
 */
package com.brarafen.funnysmsringtones;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

public class MyMediaPlayer {

    private static MyMediaPlayer instance;

    private Context context;
    private MediaPlayer mediaPlayer;

    /**
     * Synchronized, so two threads cannot build two instances. Each call rebinds the stored
     * context to the application context, which outlives the activity passed in.
     */
    public static synchronized MyMediaPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new MyMediaPlayer();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Stops the sound playing, then plays the raw resource, looping when the loop toggle has set
     * the "looping" flag.
     */
    public void playSound(int soundId) {
        // Releasing first means at most one player exists; a tap during playback cuts off the old
        // sound.
        pauseSound();
        mediaPlayer = MediaPlayer.create(context, soundId);
        // MediaPlayer.create returns null when the resource cannot be prepared, for example an id
        // of 0 from a failed name lookup. Nothing then plays, and mediaPlayer stays null.
        if (mediaPlayer == null) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        mediaPlayer.setLooping(settings.getBoolean("looping", false));
        mediaPlayer.start();
    }

    public void pauseSound() {
        // Does nothing when no player exists, so repeated stops are harmless.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
