// Stand-in for the Tencent video-on-demand player (com.tencent.rtmp.TXVodPlayer; served only inside an SDK with
// Android-only native code). It plays a clock, not pixels: startPlay(url) reads the media (http(s) URL or local
// path) on a worker thread. The media of this stand-in is text whose first line is the video's duration in
// seconds (for example a backend file holding "600"). Then, on the main thread, it fires PLAY_EVT_PLAY_LOADING,
// PLAY_EVT_VOD_PLAY_PREPARED and PLAY_EVT_PLAY_BEGIN, and its clock runs while playing until it fires
// PLAY_EVT_PLAY_END at the duration. A missing or unreadable media fires PLAY_ERR_FILE_NOT_FOUND, a failed
// connection PLAY_ERR_NET_DISCONNECT.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TXVodPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;
    /** Bumped by every startPlay/stopPlay, so a late answer of an older media is dropped. */
    private int generation;
    private boolean prepared;
    private boolean begun;
    /** Whether playback starts once prepared: pause() before that keeps it from starting. */
    private boolean autoPlay;
    private boolean playing;
    private float duration;
    /** Position (s) when the clock last started or stopped. */
    private float basePosition;
    private long startedAt;
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            playing = false;
            fire(TXLiveConstants.PLAY_EVT_PLAY_END);
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(final String url) {
        stopPlay(true);
        autoPlay = true;
        final int current = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                float seconds = 0;
                try {
                    seconds = Float.parseFloat(readFirstLine(url).trim());
                } catch (FileNotFoundException | NumberFormatException | NullPointerException e) {
                    error = TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND;
                } catch (IOException e) {
                    error = TXLiveConstants.PLAY_ERR_NET_DISCONNECT;
                }
                final int result = error;
                final float mediaDuration = seconds;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != generation) {
                            return;
                        }
                        if (result != 0) {
                            fire(result);
                            return;
                        }
                        duration = mediaDuration;
                        prepared = true;
                        fire(TXLiveConstants.PLAY_EVT_PLAY_LOADING);
                        fire(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
                        if (current == generation && autoPlay) {
                            resume();
                        }
                    }
                });
            }
        }, "TXVodPlayer").start();
        return 0;
    }

    private static String readFirstLine(String url) throws IOException {
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new FileNotFoundException(url);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(new File(url.startsWith("file://") ? url.substring(7) : url));
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            return reader.readLine();
        }
    }

    private void fire(int event) {
        if (listener != null) {
            listener.onPlayEvent(this, event, new Bundle());
        }
    }

    public void pause() {
        autoPlay = false;
        if (playing) {
            basePosition = getCurrentPlaybackTime();
            playing = false;
            mainHandler.removeCallbacks(endTask);
        }
    }

    public void resume() {
        autoPlay = true;
        if (prepared && !playing && basePosition < duration) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
            mainHandler.postDelayed(endTask, (long) ((duration - basePosition) * 1000));
            if (!begun) {
                begun = true;
                fire(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
            }
        }
    }

    public void seek(float seconds) {
        boolean wasPlaying = playing;
        boolean wasAutoPlay = autoPlay;
        pause();
        basePosition = Math.max(0, Math.min(duration, seconds));
        autoPlay = wasAutoPlay;
        if (wasPlaying) {
            resume();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCurrentPlaybackTime() {
        if (!playing) {
            return basePosition;
        }
        return Math.min(duration, basePosition + (SystemClock.uptimeMillis() - startedAt) / 1000f);
    }

    public float getDuration() {
        return duration;
    }

    public int stopPlay(boolean clearLastFrame) {
        generation++;
        mainHandler.removeCallbacks(endTask);
        prepared = false;
        begun = false;
        playing = false;
        basePosition = 0;
        duration = 0;
        return 0;
    }
}
