/*
 * Static audio helpers. One shared MediaPlayer plays raw resource clips. switchAudioMode sets the
 * AudioManager mode and speakerphone for starting or ending a talk session, depending on whether a
 * wired or Bluetooth A2DP headset is connected.
 */
package com.vs98.tsapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class AudioHelper {

    /**
     * Created on the first playRawResource call and kept afterwards; every later call reuses it.
     */
    private static MediaPlayer mediaPlayer;

    public static void playRawResource(Context context, int resourceId) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else if (mediaPlayer.isPlaying()) {
            // A call made while a clip is still playing is dropped instead of interrupting the
            // clip.
            return;
        } else {
            // reset returns a finished player to the idle state that setDataSource requires.
            mediaPlayer.reset();
        }
        try {
            // The android.resource URI identifies the clip by package name and numeric resource
            // ID.
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + resourceId));
            // prepare is synchronous, so the clip is fully loaded before start; an IOException
            // leaves the player unstarted.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    public static void switchAudioMode(Context context, boolean startTalking) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (isHeadsetConnected(context)) { //if headset is connected, use MODE_IN_CALL mode
            if (startTalking) {
                if (audioManager.getMode() != AudioManager.MODE_IN_CALL)
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL)
                    audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else { //without headset, use MODE_IN_COMMUNICATION mode with the speakerphone on
            if (startTalking) {
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                if (!audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(true);
            } else {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL)
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
            }
            // Only the no-headset branch raises the music stream to its maximum, and it does so
            // with no UI flag.
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        }
    }
}
