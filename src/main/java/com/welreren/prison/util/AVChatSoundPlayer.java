/*
 * Loops the phone's default ringtone for incoming calls through one MediaPlayer. play always
 * releases any earlier player first, and stop releases the current one. Both are synchronized on
 * the single instance, so the calls from different threads do not interleave.
 */
package com.welreren.prison.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.welreren.prison.MyApplication;

/**
 * 来电铃声，使用系统默认铃声
 */
public class AVChatSoundPlayer {

    /**
     * RING is the only value, and play never reads its argument, so every call sounds the same.
     */
    public enum RingerTypeEnum {
        RING
    }

    private static AVChatSoundPlayer instance = new AVChatSoundPlayer();

    private MediaPlayer player;

    public static AVChatSoundPlayer instance() {
        return instance;
    }

    /**
     * Rings in a loop until stop. Without a default ringtone the phone stays silent.
     */
    public synchronized void play(RingerTypeEnum type) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(MyApplication.getInstance(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            player.setLooping(true);
            // prepare runs synchronously on the calling thread before playback starts.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing the half-built player on any failure leaves player null, so a later stop
            // has nothing to do.
            stop();
        }
    }

    /**
     * Safe to call when nothing rings.
     */
    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
