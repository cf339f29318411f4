package com.talretix.lexuelibrary.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for audio focus while something plays, and tells the player when it gains the
 * focus back or loses it to another app.
 */
public class AudioFocusHelper {

    public interface FocusCallback {
        boolean isPlayingNow();

        void onFocusGained();

        void onFocusLost();
    }

    private final AudioManager audioManager;
    private final FocusCallback callback;
    private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                callback.onFocusGained();
            } else if (focusChange < 0 && callback.isPlayingNow()) {
                // Any loss (for good, transient or "duck") stops what is playing.
                callback.onFocusLost();
            }
        }
    };

    public AudioFocusHelper(Context context, FocusCallback callback) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /**
     * True when the focus was granted.
     */
    public boolean requestFocus() {
        return audioManager != null && audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }
}
