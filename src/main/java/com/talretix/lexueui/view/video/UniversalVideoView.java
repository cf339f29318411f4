/*
 * Wraps a video player with a cover image, a buffering spinner, a first-play button, top and
 * bottom controller bars, and overlays for mobile-data warnings, playback errors and auto-next.
 * Playback starts from prepareVideo or the first-play button, and may pass through the Wi-Fi
 * prompt before retryPlayback calls openVideo. openVideo attaches a VideoPlayCallback, and its
 * events drive the spinner, the play/pause icons and the error state. A handler loop refreshes
 * progress every 250 ms and hides the controls 4 s after they are shown. Seek bars use a 0 to
 * 10000 scale; maxProgress caps dragging when limiting is on, and saved positions let playback
 * resume after errors or pause.
 */
package com.talretix.lexueui.view.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.talretix.lexuelibrary.utils.ToastUtils;
import com.talretix.lexuelibrary.utils.ErrorReporter;
import com.talretix.lexuelibrary.utils.NetworkUtils;
import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexuelibrary.view.LexueImageView;
import com.talretix.lexueui.R;
import com.talretix.lexueui.image.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UniversalVideoView extends RelativeLayout {
    /**
     * Top bar; the Wi-Fi, error and auto-next overlays turn it back on after hideControls, so it
     * stays visible while they are shown.
     */
    private RelativeLayout topController;

    /**
     * Set only by setDataSource; when empty, prepareVideo and openVideo return without doing
     * anything. The error report also includes it.
     */
    private String videoUrl;

    //播放相关view
    private TxVideoView videoView;
    /**
     * Spinner shown while a source opens or buffers; while it is visible, showControls keeps the
     * play/pause buttons invisible.
     */
    private ProgressBar bufferProgress;
    /**
     * Hidden by retryPlayback as soon as a load starts.
     */
    private ImageView firstPlayButton;
    /**
     * Cleared and hidden by setVideoCover(null) once playback starts or the player is prepared.
     */
    private LexueImageView coverImage;

    /**
     * Disabled whenever the user confirms the Wi-Fi prompt or the error prompt.
     */
    private AutoResumeFlag continueFlag;

    //拖动进度提示
    private View progressDisplay;
    /**
     * Together with durationText and progressSeekBar, these form an enlarged readout that is
     * visible only during a drag; the ControllerViews time setters also write into these texts.
     */
    private TextView currentProgressText;
    private TextView durationText;
    private SeekBar progressSeekBar;

    //自动下一个布局
    private FrameLayout autoNextLayout;
    /**
     * Tapping it disposes the pending auto-next timer.
     */
    private TextView autoNextCancelText;

    //底部进度条和控制
    private ControllerViews bottomController;

    //是否显示不能加快播放
    private View maxLimitTips;

    //是否限制进度播放
    private boolean progressLimited;
    /**
     * Posted 1500 ms after the most recent drag past the limit; the earlier copy is removed first,
     * so the tip stays up while the user keeps pushing past maxProgress.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (maxLimitTips != null) {
                maxLimitTips.setVisibility(View.INVISIBLE);
            }
        }
    };

    //sdk获取时长有时失败，需要缓存
    private int cachedDuration = -1;

    //被限制的播放标记
    private int maxProgress = 0;
    /**
     * Set by onError and cleared by the next onPrepared that is not a paused one; while it is set,
     * updateProgress freezes the bar and play clicks go to retryPlayback instead of resuming.
     */
    private boolean errorOccurred = false;
    /**
     * Position in milliseconds to seek to after a retry; onError computes it from the bar, and it
     * is 0 when unknown.
     */
    private int errorResumePosition = 0;

    /**
     * Position in milliseconds that resume seeks back to; pause captures it, and setResumePosition
     * can also set it.
     */
    private int resumePosition = 0;

    //在pause操作后，准备回调标记
    private boolean paused = false;
    /**
     * Becomes true in openVideo and is never reset in this class; pauseForMobileData uses it to
     * choose between resuming and reopening.
     */
    private boolean preparing = false;

    /**
     * Optional; every call is null-checked, so the view works without a listener.
     */
    private VideoListener videoListener;

    /**
     * Only the latest countdown is kept, so that release can dispose it and the 5 s timer can't
     * fire after teardown.
     */
    private Disposable autoNextDisposable;

    /**
     * False while a Wi-Fi, error or auto-next overlay is shown, so touches on the video don't
     * toggle the bars.
     */
    private boolean controlsEnabled = true;
    /**
     * True during a drag; updateProgress still raises maxProgress but skips the views, so the 250
     * ms refresh doesn't fight the user's thumb.
     */
    private boolean seeking = false;

    /**
     * Every constructor ends in initView, which inflates the layout and wires all listeners.
     */
    public UniversalVideoView(Context context) {
        super(context);
        initView();
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The flag is a static field, so disable affects every instance and outlives this view.
     */
    static class AutoResumeFlag {
        private static boolean enabled = true;

        void disable() {
            enabled = false;
        }
    }

    /**
     * Groups the portrait and landscape copies of each bottom-bar widget so one call updates both.
     * controllerView points at the bar for the current orientation, and because the class is inner
     * it can also write the outer enlarged readout.
     */
    class ControllerViews {

        List<TextView> currentTimeTexts;
        List<TextView> durationTexts;
        List<SeekBar> seekBars;
        List<ImageView> playPauseButtons;
        List<ImageView> fullScreenButtons;
        View controllerView;

        /**
         * Last value pushed to the bars on the 0 to 10000 scale; onError reads it instead of
         * querying the player.
         */
        int progress;

        View getControllerView() {
            return controllerView;
        }

        void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
            for (SeekBar bar : seekBars) {
                bar.setOnSeekBarChangeListener(listener);
            }
        }

        /**
         * Passes the old bar's visibility to the new one and hides the old one, so a rotation
         * while the controls are hidden keeps them hidden. On the first call there is no old bar,
         * so the new bar becomes VISIBLE, and initView then hides it.
         */
        void setControllerView(View controllerView) {
            int visibility = VISIBLE;
            if (this.controllerView != null) {
                visibility = this.controllerView.getVisibility();
                this.controllerView.setVisibility(GONE);            //预防横竖切换时候显示多个
            }
            this.controllerView = controllerView;
            if (this.controllerView != null) {
                this.controllerView.setVisibility(visibility);
            }
        }

        /**
         * Shows the pause icon while playing and the play icon otherwise, on both bars.
         */
        void setPlaying(boolean playing) {
            if (playing) {
                for (ImageView button : playPauseButtons) {
                    button.setImageResource(R.drawable.lexue_ui_icon_video_view_pause);
                }
            } else {
                for (ImageView button : playPauseButtons) {
                    button.setImageResource(R.drawable.lexue_ui_icon_video_view_play);
                }
            }

        }

        void setPlayPauseVisibility(int visibility) {
            for (ImageView button : playPauseButtons) {
                button.setVisibility(visibility);
            }
        }

        void setPlayPauseClickListener(View.OnClickListener listener) {
            for (ImageView button : playPauseButtons) {
                button.setOnClickListener(listener);
            }
        }

        /**
         * Also updates the enlarged drag readout so it matches the bar texts.
         */
        void setCurrentTimeText(String text) {
            for (TextView textView : currentTimeTexts) {
                textView.setText(text);
            }
            currentProgressText.setText(text);
        }

        void setDurationText(String text) {
            for (TextView textView : durationTexts) {
                textView.setText(text);
            }
            durationText.setText(text);
        }

        /**
         * Stores the value so getProgress can answer without reading a SeekBar.
         */
        void setProgress(int value) {
            this.progress = value;
            for (SeekBar bar : seekBars) {
                bar.setProgress(value);
            }
        }

        int getProgress() {
            return progress;
        }

        void setFullScreenClickListener(View.OnClickListener listener) {
            for (ImageView button : fullScreenButtons) {
                button.setOnClickListener(listener);
            }
        }

        void setFullScreenIcon(int resId) {
            for (ImageView button : fullScreenButtons) {
                button.setImageResource(resId);
            }
        }
    }

    /**
     * Notifications to the host; fullscreen requests only go out through it, and this view itself
     * reacts only when the configuration actually changes.
     */
    public interface VideoListener {
        void onPlayRequested();

        void onPauseRequested();

        void onEnterFullScreen();

        void onExitFullScreen();

        void onEnterLandscape();

        void onEnterPortrait();

        void onAutoNextConfirmed();

        void onRetry();

        void onPlaybackEnd();

        /**
         * Receives the target as a fraction of the duration from 0 to 1; for example, progress
         * 2500 gives 0.25.
         */
        void onSeek(float position);
    }

    /**
     * Inflates the layout into this view, binds the widgets, wires the click and seek listeners,
     * hides the bottom bar and starts the 250 ms progress loop. Player callbacks are attached
     * later, by openVideo.
     */
    private void initView() {
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.lexueui_view_universal_video, this, true);
        videoView = (TxVideoView) findViewById(R.id.surfaceview);
        coverImage = (LexueImageView) findViewById(R.id.image_cover);
        topController = (RelativeLayout) findViewById(R.id.top_media_controller);
        bufferProgress = (ProgressBar) findViewById(R.id.image_buffer);
        firstPlayButton = (ImageView) findViewById(R.id.image_frist_play);

        progressDisplay = findViewById(R.id.layout_progress_display);
        currentProgressText = (TextView) findViewById(R.id.tv_current_progress_display);
        durationText = (TextView) findViewById(R.id.tv_duration_progress_display);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_progress_display);

        autoNextLayout = (FrameLayout) findViewById(R.id.layout_auto_next);
        autoNextCancelText = (TextView) findViewById(R.id.tv_auto_next_cancel);

        maxLimitTips = findViewById(R.id.tv_max_limit_tips);

        //底部控制器，横竖屏各一个view，持有两者引用便于同时更新
        bottomController = new ControllerViews();
        // Starts with the portrait bar; onConfigurationChanged swaps in the landscape bar.
        bottomController.setControllerView(findViewById(R.id.bottom_media_controller));

        bottomController.currentTimeTexts = Arrays.asList(
                (TextView) findViewById(R.id.tv_current),
                (TextView) findViewById(R.id.tv_current_landscape));

        bottomController.durationTexts = Arrays.asList(
                (TextView) findViewById(R.id.tv_duration),
                (TextView) findViewById(R.id.tv_duration_landscape));

        bottomController.seekBars = Arrays.asList(
                (SeekBar) findViewById(R.id.progress),
                (SeekBar) findViewById(R.id.progress_landscape));

        bottomController.fullScreenButtons = Arrays.asList(
                (ImageView) findViewById(R.id.iv_full_screen),
                (ImageView) findViewById(R.id.iv_full_screen_landscape));

        bottomController.playPauseButtons = Arrays.asList(
                (ImageView) findViewById(R.id.btn_play_pause),
                (ImageView) findViewById(R.id.btn_play_pause_landscape));

        // Pauses if playing; otherwise plays at once on Wi-Fi, or only after the user confirms the
        // mobile-data prompt.
        bottomController.setPlayPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView.isPlaying()) {
                    pausePlayback();
                }
                else {
                    //判断网络
                    if (!NetworkUtils.isWifiConnected(context)) {
                        showWifiAlert(new Runnable() {
                            @Override
                            public void run() {
                                handlePlayClick();
                            }
                        });
                        return;
                    }
                    handlePlayClick();
                }
            }
        });

        // Only reports the request; resizing happens later, in onConfigurationChanged.
        bottomController.setFullScreenClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    if(videoListener != null) {
                        videoListener.onEnterFullScreen();
                    }
                }
                else {
                    if(videoListener != null){
                        videoListener.onExitFullScreen();
                    }
                }
            }
        });

        bottomController.setSeekBarListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (videoView == null) {
                    return;
                }

                // Clamps a drag beyond maxProgress, shows the limit tip and restarts its 1.5 s
                // hide timer. Writing the clamped value back to every bar means
                // onStopTrackingTouch later seeks to the limit rather than to the finger position.
                if (progressLimited && progress > maxProgress) {
                    progress = maxProgress;

                    //超出最大进度时显示提示
                    maxLimitTips.setVisibility(View.VISIBLE);
                    UniversalVideoView.this.removeCallbacks(hideTipsRunnable);
                    UniversalVideoView.this.postDelayed(hideTipsRunnable, 1500);
                }

                bottomController.setProgress(progress);

                // Converts bar progress to milliseconds; for example, duration 600000 and progress
                // 2500 give 150000, shown as 02:30. If getDuration throws, both texts fall back to
                // 00:00.
                int duration = -1;
                int position = 0;
                try {
                    duration = getDuration();
                    position = (int) (duration * 1.0f / 10000 * progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bottomController.setCurrentTimeText(formatTime(position));
                bottomController.setDurationText(formatTime(duration));
                progressSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the 4 s auto-hide so the bar stays up during the drag;
                // onStopTrackingTouch schedules it again.
                seeking = true;
                progressDisplay.setVisibility(View.VISIBLE);
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                scheduleHideControls();
                //没有显示的话调用无影响
                maxLimitTips.setVisibility(View.INVISIBLE);
                progressDisplay.setVisibility(View.GONE);
                if (videoView == null) {
                    return;
                }

                // Maps the bar back to a fraction, so 7500 gives 0.75, then seeks to that share of
                // the player's own duration and reports the same fraction to the listener.
                final float position = seekBar.getProgress() * 1.0f / 10000L;
                try {
                    videoView.seekTo((int) (videoView.getDuration() * position));
                    if (videoListener != null) {
                        videoListener.onSeek(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Requires some connection but not Wi-Fi; prepareVideo then asks about mobile data if
        // needed.
        firstPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // 播放在有网的情况下才能点到
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils.showToast(context, R.string.lexue_ui_network_unavailable);
                    return;
                }
                if(videoListener != null) {
                    videoListener.onPlayRequested();
                }
                UniversalVideoView.this.prepareVideo();
            }
        });

        // Stays hidden until a touch on the video or a prompt's confirm button calls showControls.
        bottomController.getControllerView().setVisibility(GONE);
        continueFlag = new AutoResumeFlag();

        // This loop runs from construction until release removes its messages.
        startProgressUpdates();
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * After an error, reopens the source and seeks to the saved point if there is one; otherwise
     * resumes the source that is already open.
     */
    private void handlePlayClick() {
        if (errorOccurred) {
            retryPlayback();
            if (errorResumePosition > 0) {
                seekTo(errorResumePosition);
            }
        } else {
            startPlayback();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachVideoCallbacks() {
        videoView.setOnTouchListener(touchListener);
        videoView.setOnVideoPlayCallback(new VideoPlayCallback() {
            @Override
            public void onPrepared() {
                // A pause() that arrived while loading leaves the player paused here and clears
                // the flag; the spinner and cover are still removed, but errorOccurred is left as
                // it is.
                if (paused) {
                    videoView.pause();
                    paused = false;
                    bufferProgress.setVisibility(GONE);
                    videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    setVideoCover(null);
                } else {
                    errorOccurred = false;
                    errorResumePosition = 0;
                    bufferProgress.setVisibility(GONE);
                    bottomController.setPlaying(true);
                    bottomController.setPlayPauseVisibility(VISIBLE);

                    videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    //准备好后撤掉封面图
                    setVideoCover(null);
                    // Starts the 4 s auto-hide without showing the bars.
                    scheduleHideControls();
                }
            }

            @Override
            public boolean onError() {
                errorOccurred = true;

                //按当前进度计算断点续播位置
                int seekProgress = bottomController.getProgress();
                int position = 0;
                if (cachedDuration > 0) {
                    position = (int) (cachedDuration * (seekProgress * 1.0f / 10000));
                }
                if (position > 0) {
                    errorResumePosition = position;
                }

                bufferProgress.setVisibility(GONE);
                showPlayError();
                ErrorReporter.reportError("UniversalVideoView", "video play error with url: " + videoUrl);
                return true;
            }

            @Override
            public void onNearEnd() {
                // Counts as the end only within the last 1000 ms of a known duration; for example,
                // position 299200 of 300000 qualifies. It then parks the bar at 10000, shows the
                // play icon and keeps the bars from auto-hiding.
                if(!errorOccurred){
                    if(videoView.getDuration() != -1 && videoView.getCurrentPosition() >= videoView.getDuration() - 1000){
                        if(videoListener != null){
                            videoListener.onPlaybackEnd();
                        }
                        cancelHideControls();
                        bottomController.setProgress(10000);
                        bottomController.setPlaying(false);
                    }
                }
            }

            @Override
            public void onBufferingEnd() {
                bufferProgress.setVisibility(GONE);
                bottomController.setPlaying(true);
                // Shows play/pause only when the bar itself is visible, so the end of buffering
                // doesn't put buttons on a hidden bar.
                bottomController.setPlayPauseVisibility(bottomController.getControllerView().getVisibility() == VISIBLE ? VISIBLE : GONE);
            }

            @Override
            public void onBufferingStart() {
                bufferProgress.setVisibility(VISIBLE);
                bottomController.setPlayPauseVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Shows the play icon and tells the listener, after pausing the player.
     */
    private void pausePlayback() {
        videoView.pause();
        bottomController.setPlaying(false);
        if(videoListener != null) {
            videoListener.onPauseRequested();
        }
    }

    /**
     * Resumes the source that is already open, without reloading it as retryPlayback does.
     */
    private void startPlayback() {
        videoView.resume();
        setVideoCover(null);              //播放时撤掉
        bottomController.setPlaying(true);
        if (videoListener != null) {
            videoListener.onPlayRequested();
        }
    }

    /**
     * Replaces any Wi-Fi prompt with the error overlay, blocks touch toggling and leaves only the
     * top bar. Its button restores the controls and calls handlePlayClick, which retries because
     * errorOccurred is set.
     */
    private void showPlayError() {
        //如果之前提示了非wifi播放，还没点继续就报错，要隐藏此提示
        findViewById(R.id.layout_wifi_alert).setVisibility(GONE);
        final View errorView = findViewById(R.id.layout_error_resume);
        errorView.setVisibility(VISIBLE);
        controlsEnabled = false;

        hideControls();
        topController.setVisibility(VISIBLE);
        bottomController.getControllerView().setVisibility(GONE);

        // Setting the listener again on each error replaces the previous one.
        errorView.findViewById(R.id.btn_error_resume).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(GONE);
                controlsEnabled = true;
                showControls();
                if (continueFlag != null) {
                    continueFlag.disable();
                }
                handlePlayClick();
            }
        });
    }

    /**
     * Runs action only after the user taps continue; a null action just closes the prompt and
     * restores the controls.
     */
    private void showWifiAlert(final Runnable action) {
        final View wifiAlert = findViewById(R.id.layout_wifi_alert);
        wifiAlert.setVisibility(VISIBLE);
        controlsEnabled = false;

        //wifi提醒展示时，需要隐藏底部栏
        hideControls();
        topController.setVisibility(VISIBLE);
        bottomController.getControllerView().setVisibility(GONE);

        wifiAlert.findViewById(R.id.btn_continue_watching).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiAlert.setVisibility(GONE);
                controlsEnabled = true;

                showControls();
                if (continueFlag != null) {
                    continueFlag.disable();
                }
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Reloads from videoUrl each time; callers that need a position seek afterwards, as
     * handlePlayClick does.
     */
    private void retryPlayback() {
        if(videoListener != null) {
            videoListener.onRetry();
        }
        firstPlayButton.setVisibility(GONE);
        openVideo(videoUrl);
    }

    /**
     * Also drops any pending auto-hide, since the bars are already hidden.
     */
    private void hideControls() {
        topController.setVisibility(GONE);
        bottomController.getControllerView().setVisibility(GONE);
        bottomController.setPlayPauseVisibility(INVISIBLE);

        cancelHideControls();
    }

    /**
     * Clears the old hide message before scheduling a fresh 4 s one, so repeated taps extend the
     * display instead of stacking timers.
     */
    private void showControls() {
        cancelHideControls();
        topController.setVisibility(VISIBLE);
        bottomController.getControllerView().setVisibility(VISIBLE);
        //防止bufferview出现时被强制要求显示播放按钮，buffer完毕会自动显示
        bottomController.setPlayPauseVisibility(bufferProgress.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        bottomController.setPlaying(videoView.isPlaying());
        scheduleHideControls();
    }

    private static final int MESSAGE_UPDATE_PROGRESS = 1;
    private static final int MESSAGE_HIDE_CONTROL = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS:
                    updateProgress();
                    handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 250);
                    break;
                case MESSAGE_HIDE_CONTROL:
                    hideControls();
                    break;
            }
        }
    };

    /**
     * Removes any queued progress message first so that a second call doesn't start a second loop.
     */
    private void startProgressUpdates() {
        handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
    }

    /**
     * Adds a hide message without removing earlier ones; showControls cancels them first.
     */
    private void scheduleHideControls() {
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CONTROL, 4000);
    }

    private void cancelHideControls() {
        handler.removeMessages(MESSAGE_HIDE_CONTROL);
    }

    /**
     * Example: current 90000 and duration 600000 give 1500. maxProgress only grows here, recording
     * the furthest point played; updateBufferProgress may overwrite it. In the error state the bar
     * is left at its last value, which onError relied on.
     */
    private void updateProgress() {
        if (videoView == null) {
            return;
        }

        if (errorOccurred) {
            return;
        }

        int current = 0;
        int duration = -1;
        try {
            current = videoView.getCurrentPosition();
            duration = getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Divides by 1 instead when duration is 0. An unknown duration of -1 yields negative
        // progress, which updateProgressViews shows as 0.
        int progress = (int) (current * 1.0f / (duration == 0 ? 1 : duration) * 10000);
        maxProgress = Math.max(progress, maxProgress);
        if (!seeking) {
            updateProgressViews(current, duration, progress);
        }
    }

    private void updateProgressViews(int current, int duration, int progress) {
        bottomController.setProgress(progress > 0 ? progress : 0);
        bottomController.setCurrentTimeText(formatTime(current));
        bottomController.setDurationText(formatTime(duration));
    }

    /**
     * Values of 0 or less, including the unknown duration -1, and values of 24 hours or more show
     * as 00:00. For example, 3725000 ms gives 1:02:05 and 125000 ms gives 02:05.
     */
    private String formatTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * An existing local file is opened as a file URI, and anything else as a path or URL. State
     * and argument exceptions from the player are printed and swallowed.
     */
    private void openVideo(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        preparing = true;
        bufferProgress.setVisibility(VISIBLE);
        bottomController.setPlayPauseVisibility(INVISIBLE);

        try {
            attachVideoCallbacks();
            File file = new File(url);
            if (file.isFile()) {
                videoView.setVideoURI(Uri.fromFile(file));
            } else {
                videoView.setVideoPath(url);
            }

            videoView.resume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //正在播放时暂停，并弹出非wifi提醒，点继续后恢复播放
    public void pauseForMobileData() {
        // Acts only while playing. The continue action resumes if a source has been opened and
        // otherwise reloads.
        if (videoView.isPlaying()) {
            pausePlayback();
            showWifiAlert(new Runnable() {
                @Override
                public void run() {
                    if (preparing) {
                        startPlayback();
                    } else {
                        retryPlayback();
                    }
                }
            });
        }
    }

    /**
     * 剩余时间到期才进行自动播放
     */
    public void showAutoNextCountdown() {
        // Emits once after 5 s on the main thread and, if not cancelled, notifies the listener and
        // restores the controls. Cancel disposes the timer and restores the controls without
        // notifying. Each call starts a new timer, and only the latest is kept for release.
        final Disposable disposable =
                Observable.just(1)
                        .delay(5, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (videoListener != null) {
                                    videoListener.onAutoNextConfirmed();
                                }
                                autoNextLayout.setVisibility(GONE);
                                controlsEnabled = true;
                                showControls();
                            }
                        });
        autoNextDisposable = disposable;
        autoNextLayout.setVisibility(VISIBLE);
        controlsEnabled = false;
        hideControls();
        topController.setVisibility(VISIBLE);
        bottomController.getControllerView().setVisibility(GONE);

        autoNextCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disposable.dispose();
                autoNextLayout.setVisibility(GONE);
                controlsEnabled = true;
                showControls();
            }
        });
    }

    /**
     * Reloads the source, asking first when not on Wi-Fi; returns silently with no URL or no
     * context.
     */
    public void prepareVideo() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        //如果是非wifi网络，弹出对话框询问用户
        if (!NetworkUtils.isWifiConnected(context)) {
            showWifiAlert(new Runnable() {
                @Override
                public void run() {
                    retryPlayback();
                }
            });
        } else {
            retryPlayback();
        }
    }

    public void setDataSource(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    //封面，为空时隐藏
    public void setVideoCover(Object cover) {
        // null clears and hides the cover; any other value goes to ImageLoader as the image
        // source.
        if (cover == null) {
            if (coverImage.getVisibility() == VISIBLE) {
                coverImage.setImageDrawable(null);
                coverImage.setVisibility(GONE);
            }
        } else {
            coverImage.setVisibility(VISIBLE);
            ImageLoader.loadWithoutPlaceholder(getContext(), this.coverImage, cover);
        }
    }

    public void seekTo(int mss) {
        try {
            if (videoView != null) {
                // Negative targets are clamped to 0.
                videoView.seekTo(mss > 0 ? mss : 0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces maxProgress with the downloaded fraction on the 0 to 10000 scale; for example, 3 MB
     * of 12 MB gives 2500. A negative transferred value or a total of 0 or less is ignored.
     */
    public void updateBufferProgress(long transferred, long total) {
        if (transferred < 0) {
            return;
        }
        if (total <= 0) {
            return;
        }
        maxProgress = (int) (transferred * 1.0f / total * 10000);
    }

    public void pause() {
        // Set before pausing so that an onPrepared arriving later keeps the player paused; the
        // position is saved for resume.
        paused = true;
        try {
            if (videoView != null) {
                videoView.pause();
                resumePosition = getMediaCurrentPostion();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks back to the saved position before resuming.
     */
    public void resume() {
        paused = false;

        try {
            if (videoView != null) {
                videoView.seekTo(resumePosition > 0 ? resumePosition : 0);
                videoView.resume();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the progress loop, any pending hide and the auto-next countdown;
     * removeCallbacksAndMessages(null) already clears both message kinds.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        cancelHideControls();
        if (autoNextDisposable != null) {
            autoNextDisposable.dispose();
        }
    }

    public int getMediaCurrentPostion() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Milliseconds up to maxProgress; for example, 5000 on a 600000 ms video gives 300000. Returns
     * 0 if the duration lookup throws.
     */
    public long getAvailableDuration() {
        if (videoView == null) {
            return 0;
        }
        int duration = 0;
        try {
            duration = getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (long) (maxProgress * 1.0f / 10000 * duration);
    }

    /**
     * Affects only dragging; playback itself is not capped.
     */
    public void setProgressLimited(boolean limited) {
        progressLimited = limited;
    }

    public void setResumePosition(int resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * The player reports -1 when the duration is unknown; then the last positive value is
     * returned, or -1 if none has been seen. A reported 0 is returned but not cached.
     */
    public int getDuration() {
        int duration = videoView.getDuration();
        int result = duration != -1 ? duration : cachedDuration;
        if (duration > 0) {
            cachedDuration = duration;
        }
        return result;
    }

    public RelativeLayout getTopController() {
        return topController;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps the active bottom bar, keeping its visibility, switches the fullscreen icon and
        // resizes the video: full size in landscape, the fixed dimension height in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(videoListener != null){
                videoListener.onEnterLandscape();
            }
            bottomController.setControllerView(findViewById(R.id.bottom_media_controller_landscape));
            bottomController.setFullScreenIcon(R.drawable.lexue_ui_icon_video_view_shrink_screen);
            videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(videoListener != null){
                videoListener.onEnterPortrait();
            }
            Context context = getContext();
            bottomController.setControllerView(findViewById(R.id.bottom_media_controller));
            bottomController.setFullScreenIcon(R.drawable.lexue_ui_icon_video_view_full_screen);
            videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(context, R.dimen.video_view_height)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //横屏返回直接退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if(videoListener != null){
                videoListener.onExitFullScreen();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the bars on each finger-down unless an overlay has disabled them; returns false so
     * the touch still reaches the video view.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && controlsEnabled) {
                if (bottomController.getControllerView().getVisibility() == VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
            }

            return false;
        }
    };
}
