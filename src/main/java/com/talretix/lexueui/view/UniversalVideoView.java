/*
 * Wraps a VideoView in a player widget with a cover image, buffering spinner, portrait and
 * landscape control bars, a Wi-Fi warning overlay and an auto-next countdown. Playback begins in
 * playWithNetworkCheck, which may first show the Wi-Fi alert; startPlayback then sets the source
 * and binds the MediaPlayer listeners. Preparation, taps, orientation changes and timer ticks are
 * all turned into message codes for one Handler, so view updates run on that Handler's thread.
 * Position, buffered limit and seek bars share a 0..10000 progress scale. A 500 ms timer refreshes
 * progress and a 3 s timer hides the controls, and host code hears about events through
 * VideoStateListener.
 */
package com.talretix.lexueui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talretix.lexuelibrary.utils.DensityUtils;
import com.talretix.lexuelibrary.utils.NetworkUtils;
import com.talretix.lexueui.R;
import com.talretix.lexueui.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class UniversalVideoView extends FrameLayout {

    private static final String TAG = "UniversalVideoView";

    // Handler message codes
    private static final int OPERATION_VIDEO_PREPARED = 1;
    private static final int OPERATION_MEDIA_CONTROLLER_TOGGLE = 3;
    private static final int OPERATION_FULLSCREEN_LANDSCAPE = 4;
    private static final int OPERATION_FULLSCREEN_PORTRAIT = 5;
    private static final int OPERATION_VIDEO_PROGRESS = 6;
    private static final int OPERATION_MEDIA_CONTROLLER_HIDE = 7;

    /**
     * Path or URL to play. startPlayback uses a file URI when this names an existing file and
     * passes it to setVideoPath otherwise.
     */
    private String dataSource;
    private long mediaSize;
    private VideoView videoView;
    /**
     * The player handed to onPrepared. It is kept so the info and buffering listeners are attached
     * only once for each player.
     */
    private MediaPlayer mediaPlayer;
    private ImageView coverView, firstPlayButton;
    private RelativeLayout topController;
    private ProgressBar bufferProgress;
    private View progressDisplayLayout;
    private TextView currentTimeText, durationText;
    private SeekBar progressSeekBar;
    private FrameLayout autoNextLayout;
    private TextView autoNextCancelText;
    /**
     * Non-null only while the 500 ms refresh is scheduled. bufferingListener ignores updates while
     * it is null.
     */
    private Timer progressTimer = null;
    private Timer hideTimer = null;
    /**
     * Returned by getDuration when VideoView reports -1. It starts at -1 and becomes 0 once
     * resetProgressUi runs for a new source.
     */
    private int fallbackDuration = -1;
    // Furthest reachable progress, scaled to 0..10000
    private int bufferedProgress = 0;
    private boolean hasError = false;
    /**
     * Set by pausePlayback and pausePlayer and cleared by resumePlayback. It lets BUFFERING_END
     * hide the spinner even though the video is not playing.
     */
    private boolean userPaused = false;
    private int currentState = 0;
    private int resumePosition = 0;
    private boolean wasPlayingBeforePause = false;
    private boolean isPrepared = false;
    /**
     * Set by pausePlayer and cleared by resumePlayer. If a prepare finishes while it is set,
     * onPrepared pauses the player instead of running the prepared sequence.
     */
    private boolean pendingPause = false;
    /**
     * Becomes true once startPlayback accepts a non-empty source. pauseOnNetworkChange uses it to
     * choose between resuming and starting from the source.
     */
    private boolean hasSource = false;
    /**
     * False while the Wi-Fi alert or the auto-next overlay is shown, so taps on the video do not
     * toggle the controls.
     */
    private boolean controlsEnabled = true;

    VideoStateListener listener;
    ControlBar controlBar;
    PlaybackGate gate;

    public UniversalVideoView(Context context) {
        super(context);
        initViews();
    }

    public UniversalVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public UniversalVideoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews();
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * view. Timer tasks run on background threads and only send codes here; they never touch views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPERATION_VIDEO_PREPARED:
                    // Order matters here. startProgressTimer cancels both timers, so
                    // startHideTimer must come after it or the auto-hide would be cancelled
                    // straight away.
                    isPrepared = true;
                    bufferProgress.setVisibility(GONE);
                    controlBar.setPlayPauseIcon(R.drawable.lexue_ui_icon_video_view_pause);
                    controlBar.setPlayPauseVisibility(VISIBLE);
                    UniversalVideoView.this.videoView.setBackgroundColor(
                            getResources().getColor(android.R.color.transparent));
                    setVideoCover(null);
                    UniversalVideoView.this.videoView.start();
                    UniversalVideoView.this.startProgressTimer();
                    startHideTimer();
                    break;
                case OPERATION_MEDIA_CONTROLLER_TOGGLE:
                    if (controlBar.getView().getVisibility() != VISIBLE) {
                        showControls();
                    } else {
                        hideControls();
                    }
                    break;
                case OPERATION_FULLSCREEN_LANDSCAPE:
                    switchToLandscape();
                    break;
                case OPERATION_FULLSCREEN_PORTRAIT:
                    switchToPortrait();
                    break;
                case OPERATION_VIDEO_PROGRESS:
                    // Passing 0 keeps the seek bars' secondary progress, because updateProgressUi
                    // only applies positive values.
                    UniversalVideoView.this.setProgressController(0);
                    break;
                case OPERATION_MEDIA_CONTROLLER_HIDE:
                    hideControls();
                    break;
                default:
                    break;
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Marks the error so completionListener ignores the completion that can follow.
            // Returning false leaves the error unhandled by this listener.
            hasError = true;
            bufferProgress.setVisibility(GONE);
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (hasError) {
                return;
            }
            // A completion is ignored if the duration is unknown or the position is more than 1000
            // ms before the end. For example, with a duration of 60000 and a position of 58500,
            // 58500 < 59000, so nothing happens.
            if (mp.getDuration() == -1 || mp.getCurrentPosition() < mp.getDuration() - 1000) {
                return;
            }
            if (listener != null) {
                listener.onPlaybackCompleted();
            }
            // Stops the progress refresh and the auto-hide, so the bar keeps its last values and
            // the play icon is shown.
            cancelTimers();
            controlBar.setPlayPauseIcon(R.drawable.lexue_ui_icon_video_view_play);
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // While buffering, the spinner takes the place of the play/pause button.
                    bufferProgress.setVisibility(VISIBLE);
                    controlBar.setPlayPauseVisibility(INVISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // The spinner is only cleared if playback actually resumed or the user paused.
                    // The button then shows only if the control bar itself is visible.
                    if (videoView.isPlaying() || userPaused) {
                        bufferProgress.setVisibility(GONE);
                        controlBar.setPlayPauseVisibility(
                                controlBar.getView().getVisibility() == VISIBLE ? VISIBLE : GONE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Uses the flag set by pausePlayer, so a prepare that lands after the host paused does
            // not start playback.
            if (pendingPause) {
                videoView.pause();
                pendingPause = false;
            } else {
                handler.sendEmptyMessage(OPERATION_VIDEO_PREPARED);
            }

            // Each new MediaPlayer seen gets the info and buffering listeners; later prepares of
            // the same player reuse the stored reference.
            if (mediaPlayer != mp) {
                mediaPlayer = mp;
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Skips updates while the refresh timer is stopped and skips 0%. A value of 40 becomes
            // 4000, which matches the 0..10000 seek bar scale.
            if (progressTimer == null || percent <= 0) {
                return;
            }
            UniversalVideoView.this.setProgressController(percent * 100);
        }
    };

    private void updateLayoutParams(int width, int height) {
        final RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(width,
                height);
        // Full screen pins the video to every edge and centres it. Any other size, such as the 200
        // dp portrait height, gets no alignment rules.
        if (width == LayoutParams.MATCH_PARENT && height == LayoutParams.MATCH_PARENT) {
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        videoView.setLayoutParams(videoParams);
        videoView.requestFocus();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN toggles the controls. Returning false leaves the event to
            // VideoView's own handling.
            if (MotionEvent.ACTION_DOWN == event.getAction() && controlsEnabled) {
                handler.sendEmptyMessage(OPERATION_MEDIA_CONTROLLER_TOGGLE);
            }
            return false;
        }
    };

    private void updateProgressUi(int currentPosition, int duration, int progress,
            int secondaryProgress) {
        // Negative progress is shown as 0. Secondary progress is only written when positive, so
        // callers pass 0 to leave it unchanged.
        controlBar.setProgress(progress <= 0 ? 0 : progress);
        if (secondaryProgress > 0) {
            controlBar.setSecondaryProgress(secondaryProgress);
        }
        controlBar.setCurrentTime(formatTime(currentPosition));
        controlBar.setDurationTime(formatTime(duration));
    }

    /**
     * Each call replaces the Continue button's listener, so only the latest onContinue runs.
     */
    private void showWifiAlert(final Runnable onContinue) {
        final View layoutWifiAlert = findViewById(R.id.layout_wifi_alert);
        layoutWifiAlert.setVisibility(VISIBLE);
        controlsEnabled = false;
        // hideControls also hides the top bar and cancels the timers, so the top bar is shown
        // again afterwards while the bottom bar stays hidden.
        hideControls();
        topController.setVisibility(VISIBLE);
        controlBar.getView().setVisibility(GONE);
        layoutWifiAlert.findViewById(R.id.btn_continue_watching)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutWifiAlert.setVisibility(GONE);
                        // Re-enables tap toggling and restores the controls before the callback
                        // starts or resumes playback.
                        controlsEnabled = true;
                        showControls();
                        if (gate != null) {
                            gate.disable();
                        }
                        if (onContinue != null) {
                            onContinue.run();
                        }
                    }
                });
    }

    private void startPlayback(String videoSource) {
        // A null or empty source is ignored, and hasSource keeps its previous value.
        if (TextUtils.isEmpty(videoSource)) {
            return;
        }
        hasSource = true;
        hasError = false;
        bufferProgress.setVisibility(VISIBLE);
        controlBar.setPlayPauseVisibility(INVISIBLE);
        // Clears the previous video's bars and times and sets fallbackDuration to 0 before the new
        // source loads.
        resetProgressUi();
        videoView.requestFocus();
        try {
            // Listeners are bound before the URI is set so that prepare and error callbacks for
            // this source reach this view.
            bindMediaListeners();
            File file = new File(videoSource);
            if (file.isFile()) {
                VideoView videoView = UniversalVideoView.this.videoView;
                videoView.setVideoURI(Uri.fromFile(file));
            } else {
                UniversalVideoView.this.videoView.setVideoPath(videoSource);
            }
            // start is requested at once. The OPERATION_VIDEO_PREPARED handling calls start again
            // after preparation.
            UniversalVideoView.this.videoView.start();
            setVideoCover(null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private String formatTime(int mms) {
        // Non-positive times and anything from 24 hours upward show "00:00". For example, 3725000
        // ms gives 1 hour, 2 minutes and 5 seconds, formatted "1:02:05", while 95000 ms gives
        // "01:35".
        if (mms <= 0 || mms >= 86400000) {
            return "00:00";
        }
        int totalSeconds = mms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        final StringBuilder timeText = new StringBuilder();
        // The formatter writes into timeText using the default locale's digits.
        final Formatter formatter = new Formatter(timeText, Locale.getDefault());
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * Reads VideoView's private mCurrentState field by reflection and logs it. If the lookup or
     * access fails, the exception is printed and currentState keeps its old value.
     */
    private void getCurrentState() {
        try {
            Field field = VideoView.class.getDeclaredField("mCurrentState");
            field.setAccessible(true);
            currentState = field.getInt(videoView);
            Log.e(TAG, "mCurrentState: " + currentState);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void initViews() {
        final Context context = getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the findViewById calls below resolve within it.
        layoutInflater.inflate(R.layout.lexueui_view_universal_video, this, true);
        videoView = (VideoView) findViewById(R.id.surfaceview);
        coverView = (ImageView) findViewById(R.id.image_cover);
        topController = (RelativeLayout) findViewById(R.id.top_media_controller);
        bufferProgress = (ProgressBar) findViewById(R.id.image_buffer);
        firstPlayButton = (ImageView) findViewById(R.id.image_frist_play);
        progressDisplayLayout = findViewById(R.id.layout_progress_display);
        currentTimeText = (TextView) findViewById(R.id.tv_current_progress_display);
        durationText = (TextView) findViewById(R.id.tv_duration_progress_display);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_progress_display);
        autoNextLayout = (FrameLayout) findViewById(R.id.layout_auto_next);
        autoNextCancelText = (TextView) findViewById(R.id.tv_auto_next_cancel);

        // ControlBar starts on the portrait bar. Each list pairs a portrait view with its
        // landscape twin so both always show the same values.
        controlBar = new ControlBar();
        controlBar.setControlView(findViewById(R.id.bottom_media_controller));
        controlBar.currentTexts = Arrays.asList(
                (TextView) findViewById(R.id.tv_current),
                (TextView) findViewById(R.id.tv_current_landscape));
        controlBar.durationTexts = Arrays.asList(
                (TextView) findViewById(R.id.tv_duration),
                (TextView) findViewById(R.id.tv_duration_landscape));
        controlBar.seekBars = Arrays.asList(
                (SeekBar) findViewById(R.id.progress),
                (SeekBar) findViewById(R.id.progress_landscape));
        controlBar.fullScreenButtons = Arrays.asList(
                (ImageView) findViewById(R.id.iv_full_screen),
                (ImageView) findViewById(R.id.iv_full_screen_landscape));
        controlBar.playPauseButtons = Arrays.asList(
                (ImageView) findViewById(R.id.btn_play_pause),
                (ImageView) findViewById(R.id.btn_play_pause_landscape));

        controlBar.setPlayPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses if playing. Otherwise, off Wi-Fi, it shows the alert and resumes only
                // after Continue is tapped.
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else if (!NetworkUtils.isWifiConnected(context)) {
                    showWifiAlert(new Runnable() {
                        @Override
                        public void run() {
                            resumePlayback();
                        }
                    });
                } else {
                    resumePlayback();
                }
            }
        });

        controlBar.setFullScreenClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a request named after the current orientation. The layout itself only
                // changes later, through onConfigurationChanged.
                int currentOrientation = getScreenOrientation();
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (listener != null) {
                        listener.onPortraitRequested();
                    }
                } else if (listener != null) {
                    listener.onLandscapeRequested();
                }
            }
        });

        controlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView == null) {
                    return;
                }
                // The thumb cannot pass the furthest reachable point. For example, with
                // bufferedProgress at 2500, a drag to 4000 snaps back to 2500.
                if (progress > bufferedProgress) {
                    progress = bufferedProgress;
                    controlBar.setProgress(progress);
                }
                int duration = -1;
                int currentPosition = 0;
                try {
                    duration = getDuration();
                    // Maps the 0..10000 value to a time. With a duration of 120000 ms and progress
                    // 2500, this gives 30000 ms, shown as "00:30".
                    currentPosition = (int) (duration * 1.0f / 10000f * progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                controlBar.setCurrentTime(formatTime(currentPosition));
                controlBar.setDurationTime(formatTime(duration));
                // Mirrors the thumb onto the centre overlay shown during a drag.
                progressSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressDisplayLayout.setVisibility(VISIBLE);
                // Stops the refresh so it does not pull the thumb back, and stops the auto-hide
                // while the user drags.
                cancelTimers();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the hide timer restarts here. The progress refresh resumes when the
                // controls are shown again or the video is prepared.
                startHideTimer();
                progressDisplayLayout.setVisibility(GONE);
                if (videoView == null) {
                    return;
                }
                // Converts back to a fraction. For example, 5000 gives 0.5, so the seek target is
                // half the duration.
                float playProgress = seekBar.getProgress() * 1.0f / 10000f;
                try {
                    int targetProgress = (int) (videoView.getDuration() * playProgress);
                    videoView.seekTo(targetProgress);
                    if (listener != null) {
                        listener.onSeekProgress(playProgress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        firstPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Without any network it only shows a toast. With a network, the Wi-Fi check in
                // playWithNetworkCheck still applies.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.lexue_ui_network_unavailable),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onPlay();
                }
                playWithNetworkCheck();
            }
        });
        // setControlView made the portrait bar visible, so it is hidden here until the first tap
        // or prepare.
        controlBar.getView().setVisibility(GONE);
        gate = new PlaybackGate();
    }

    private void bindMediaListeners() {
        videoView.setOnTouchListener(touchListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
    }

    private void resumePlayback() {
        videoView.start();
        setVideoCover(null);
        controlBar.setPlayPauseIcon(R.drawable.lexue_ui_icon_video_view_pause);
        userPaused = false;
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void pausePlayback() {
        videoView.pause();
        controlBar.setPlayPauseIcon(R.drawable.lexue_ui_icon_video_view_play);
        userPaused = true;
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Reports a retry to the listener and hides the first-play button before starting from
     * dataSource.
     */
    private void startPlaybackFromSource() {
        if (listener != null) {
            listener.onPlaybackRetry();
        }
        firstPlayButton.setVisibility(GONE);
        startPlayback(dataSource);
    }

    /**
     * Cancelling both timers stops progress refreshes while the controls are hidden.
     */
    private void hideControls() {
        topController.setVisibility(GONE);
        controlBar.getView().setVisibility(GONE);
        controlBar.setPlayPauseVisibility(INVISIBLE);
        cancelTimers();
    }

    /**
     * Timers are cancelled before they restart, so repeated calls never leave extra timers
     * running. The play/pause button stays hidden while the spinner is showing.
     */
    private void showControls() {
        cancelTimers();
        topController.setVisibility(VISIBLE);
        controlBar.getView().setVisibility(VISIBLE);
        controlBar.setPlayPauseVisibility((bufferProgress.getVisibility() == VISIBLE) ? GONE : VISIBLE);
        controlBar.setPlayPauseIcon(videoView.isPlaying() ? R.drawable.lexue_ui_icon_video_view_pause
                : R.drawable.lexue_ui_icon_video_view_play);
        startProgressTimer();
        startHideTimer();
    }

    private void resetProgressUi() {
        fallbackDuration = 0;
        controlBar.setProgress(0);
        controlBar.setSecondaryProgress(0);
        controlBar.setCurrentTime("00:00");
        controlBar.setDurationTime("00:00");
    }

    /**
     * Cancels both timers, including any pending auto-hide. It then sends a progress message at
     * once and every 500 ms after that.
     */
    private void startProgressTimer() {
        cancelTimers();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(OPERATION_VIDEO_PROGRESS);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 500);
    }

    /**
     * Does not cancel an existing hide timer. The first message comes after 3000 ms, and the
     * hideControls it triggers calls cancelTimers, which ends the repeating schedule.
     */
    private void startHideTimer() {
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(OPERATION_MEDIA_CONTROLLER_HIDE);
            }
        }, 3000, 1);
    }

    private void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private void setProgressController(int percent) {
        if (videoView == null) {
            return;
        }
        int currentPosition = 0;
        int duration = -1;
        try {
            currentPosition = videoView.getCurrentPosition();
            duration = getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero duration is divided as 1, which avoids a division by zero. For example, position
        // 30000 and duration 120000 give progress 2500.
        int divDur = duration == 0 ? 1 : duration;
        int progress = (int) (currentPosition * 1.0f / divDur * 10000f);
        // During playback, the reachable limit only grows from here.
        bufferedProgress = Math.max(progress, bufferedProgress);
        updateProgressUi(currentPosition, duration, progress, percent);
    }

    /**
     * Does nothing without a source or a Context. Off Wi-Fi, playback waits for the alert's
     * Continue button.
     */
    public void playWithNetworkCheck() {
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!NetworkUtils.isWifiConnected(context)) {
            showWifiAlert(new Runnable() {
                @Override
                public void run() {
                    startPlaybackFromSource();
                }
            });
        } else {
            startPlaybackFromSource();
        }
    }

    public void seekTo(int time) {
        try {
            if (videoView != null) {
                // Negative times are clamped to 0. An IllegalStateException from the player is
                // printed, not thrown.
                videoView.seekTo(time > 0 ? time : 0);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void updateProgressRatio(long completed, long total) {
        // Replaces the reachable limit with an external ratio, and it can lower it. For example,
        // 250 of 1000 gives 2500.
        bufferedProgress = (int) (completed * 1.0f / total * 10000f);
    }

    public void switchToLandscape() {
        if (listener != null) {
            listener.onEnterLandscape();
        }
        // setControlView hides the portrait bar and shows the landscape one. The video then fills
        // the parent.
        controlBar.setControlView(findViewById(R.id.bottom_media_controller_landscape));
        controlBar.setFullScreenIcon(R.drawable.lexue_ui_icon_video_view_shrink_screen);
        updateLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void switchToPortrait() {
        if (listener != null) {
            listener.onEnterPortrait();
        }
        final Context context = getContext();
        controlBar.setControlView(findViewById(R.id.bottom_media_controller));
        controlBar.setFullScreenIcon(R.drawable.lexue_ui_icon_video_view_full_screen);
        // The portrait layout is full width and 200 dp high, converted to pixels for this screen.
        updateLayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 200));
    }

    public void pausePlayer() {
        // Set first so that a prepare finishing during the pause does not start playback. The
        // saved position is what resumePlayer seeks back to.
        pendingPause = true;
        wasPlayingBeforePause = videoView.isPlaying();
        try {
            if (videoView != null) {
                videoView.pause();
                userPaused = true;
                resumePosition = getMediaCurrentPostion();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void resumePlayer() {
        pendingPause = false;
        try {
            if (videoView != null) {
                // Returns to the position saved by pausePlayer or setResumePosition, or to 0 if
                // that position is not positive, then starts playback and logs VideoView's
                // internal state.
                videoView.seekTo(resumePosition > 0 ? resumePosition : 0);
                Log.e(TAG, "onResume:");
                videoView.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        getCurrentState();
    }

    public void stopTimers() {
        cancelTimers();
    }

    public void pauseOnNetworkChange() {
        // Acts only while playing. It pauses and then lets the alert's Continue button resume, or
        // start from the source if none was loaded.
        if (videoView.isPlaying()) {
            pausePlayback();
            showWifiAlert(new Runnable() {
                @Override
                public void run() {
                    if (hasSource) {
                        resumePlayback();
                    } else {
                        startPlaybackFromSource();
                    }
                }
            });
        }
    }

    public long getAvailableDuration() {
        if (videoView == null) {
            return 0L;
        }
        int duration = 0;
        try {
            duration = getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns the reachable limit back into milliseconds. For example, 2500 over a 120000 ms
        // duration gives 30000.
        return (long) ((bufferedProgress * 1.0f / 10000f) * duration);
    }

    public int getDuration() {
        // VideoView reports -1 when the duration is unknown. fallbackDuration is then returned
        // instead.
        int systemDuration = videoView.getDuration();
        if (systemDuration != -1) {
            return systemDuration;
        }
        return fallbackDuration;
    }

    public int getMediaCurrentPostion() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    public int getResumePostion() {
        return resumePosition;
    }

    public RelativeLayout getTopController() {
        return topController;
    }

    public void showAutoNextCountdown() {
        // Fires once, 5 seconds later, on the main thread. It calls onAutoNext, hides the overlay
        // and restores the controls.
        final Disposable countdownDisposable = Observable.just(1).delay(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (listener != null) {
                            listener.onAutoNext();
                        }
                        autoNextLayout.setVisibility(GONE);
                        controlsEnabled = true;
                        showControls();
                    }
                });
        autoNextLayout.setVisibility(VISIBLE);
        // Like the Wi-Fi alert, the overlay blocks tap toggling and keeps the top bar visible
        // while the bottom bar stays hidden.
        controlsEnabled = false;
        hideControls();
        topController.setVisibility(VISIBLE);
        controlBar.getView().setVisibility(GONE);
        autoNextCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disposing cancels the pending onAutoNext before the controls are restored.
                countdownDisposable.dispose();
                autoNextLayout.setVisibility(GONE);
                controlsEnabled = true;
                showControls();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = getScreenOrientation();
        // The layout switch goes through the handler, like the other view updates.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handler.sendEmptyMessage(OPERATION_FULLSCREEN_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            handler.sendEmptyMessage(OPERATION_FULLSCREEN_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back in landscape is turned into a listener request. Returning false reports the event
        // as not consumed.
        if (code == KeyEvent.KEYCODE_BACK
                && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (listener != null) {
                listener.onLandscapeRequested();
            }
            return false;
        }
        return super.onKeyDown(code, event);
    }

    public void setDataSource(String source) {
        dataSource = source;
    }

    public void setMediaSize(long size) {
        mediaSize = size;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setVideoCover(Object source) {
        // A null source clears and hides the cover. Any other value shows it and passes the value
        // to ImageLoader.
        if (source == null) {
            if (coverView.getVisibility() == VISIBLE) {
                coverView.setImageDrawable(null);
                coverView.setVisibility(GONE);
            }
            return;
        }
        coverView.setVisibility(VISIBLE);
        ImageLoader.loadImage(getContext(), coverView, source);
    }

    public void setVideoListener(VideoStateListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is static, so disable() affects every instance in the process.
     */
    static class PlaybackGate {
        private static boolean enabled = true;

        void disable() {
            enabled = false;
        }
    }

    public interface VideoStateListener {
        void onSeekProgress(float progress);

        void onPlaybackRetry();

        void onPlaybackCompleted();

        void onPlay();

        void onPause();

        void onAutoNext();

        void onPortraitRequested();

        void onLandscapeRequested();

        void onEnterLandscape();

        void onEnterPortrait();
    }

    /**
     * Views are grouped so one call updates both the portrait and landscape bars. controlView is
     * whichever bar is currently active.
     */
    class ControlBar {
        List<TextView> currentTexts;
        List<TextView> durationTexts;
        List<SeekBar> seekBars;
        List<ImageView> fullScreenButtons, playPauseButtons;
        View controlView;

        void setProgress(int progress) {
            for (SeekBar seekBar : seekBars) {
                seekBar.setProgress(progress);
            }
        }

        void setSecondaryProgress(int progress) {
            for (SeekBar seekBar : seekBars) {
                seekBar.setSecondaryProgress(progress);
            }
        }

        void setCurrentTime(String time) {
            for (TextView textView : currentTexts) {
                textView.setText(time);
            }
            // Also updates the time in the centre overlay shown while dragging.
            currentTimeText.setText(time);
        }

        void setDurationTime(String time) {
            for (TextView textView : durationTexts) {
                textView.setText(time);
            }
            durationText.setText(time);
        }

        void setFullScreenClickListener(OnClickListener listener) {
            for (ImageView imageView : fullScreenButtons) {
                imageView.setOnClickListener(listener);
            }
        }

        void setPlayPauseClickListener(OnClickListener listener) {
            for (ImageView imageView : playPauseButtons) {
                imageView.setOnClickListener(listener);
            }
        }

        void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
            for (SeekBar seekBar : seekBars) {
                seekBar.setOnSeekBarChangeListener(listener);
            }
        }

        void setFullScreenIcon(int resource) {
            for (ImageView imageView : fullScreenButtons) {
                imageView.setImageResource(resource);
            }
        }

        void setPlayPauseIcon(int resource) {
            for (ImageView imageView : playPauseButtons) {
                imageView.setImageResource(resource);
            }
        }

        /**
         * The bar being replaced is hidden and the new one is made visible.
         */
        void setControlView(View view) {
            if (controlView != null) {
                controlView.setVisibility(GONE);
            }
            controlView = view;
            if (controlView != null) {
                controlView.setVisibility(VISIBLE);
            }
        }

        public View getView() {
            return controlView;
        }

        public void setPlayPauseVisibility(int visibility) {
            for (ImageView imageView : playPauseButtons) {
                imageView.setVisibility(visibility);
            }
        }
    }
}
