/*
 * Plays one video in a UniversalVideoView and handles its callbacks. initData registers a network
 * receiver that pauses playback when mobile data connects. It also adds a hidden title and back
 * bar to the view's top area and starts playback from the url argument. Full-screen callbacks
 * request an orientation on the host, and the landscape and portrait callbacks toggle the bar and
 * the window's full-screen flag. Playback pauses on onPause and when hidden, resumes on a visible
 * resume or when shown, and the position survives state saving.
 */
package com.talretix.lexueui.media;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.LogUtils;
import com.talretix.lexuelibrary.utils.NetworkStateReceiver;
import com.talretix.lexueui.BaseLoadingFragment;
import com.talretix.lexueui.view.video.UniversalVideoView;

/**
 * Plays the video at the url passed in the arguments.
 */
public class VideoFragment extends BaseLoadingFragment implements UniversalVideoView.VideoListener {

    /**
     * Set in initView; initData and every lifecycle method below use it, so initView must run
     * before them.
     */
    UniversalVideoView videoView;

    TextView titleView;

    View backButton;

    /**
     * Registered in initData and unregistered in onDestroy through this same instance.
     */
    NetworkStateReceiver networkReceiver;

    IntentFilter intentFilter;

    /**
     * Written only by onPlaybackEnd (1) and onAutoNextConfirmed (2). LiveData.setValue must be
     * called on the main thread, so those callbacks must arrive there.
     */
    private MutableLiveData<Integer> videoState = new MutableLiveData<>();

    public static VideoFragment newInstance(String url) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_URL", url);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    protected void initView(View parentView, Bundle savedInstanceState) {
        videoView = parentView.findViewById(R.id.video_view);
        videoView.setVideoListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only a switch to mobile data acts; Wi-Fi returning or a lost connection leaves playback
        // as it is, so nothing resumes automatically.
        networkReceiver = new NetworkStateReceiver() {
            @Override
            protected void onWifiConnected(Context context, Intent intent) {
                // do nothing.
            }

            @Override
            protected void onMobileConnected(Context context, Intent intent) {
                videoView.pauseForMobileData();
            }

            @Override
            protected void onDisconnected(Context context, Intent intent) {
                // do nothing
            }
        };
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Inflated with a null parent, so the XML root's layout params are dropped; addView below
        // applies the container's defaults.
        View topController = LayoutInflater.from(context).inflate(R.layout.lexueui_view_universal_video_top_controller, null);

        backButton = topController.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        // Starts hidden; only onEnterLandscape makes the bar visible.
        backButton.setVisibility(View.GONE);

        titleView = topController.findViewById(R.id.tv_title);
        titleView.setVisibility(View.INVISIBLE);

        videoView.getTopController().addView(topController);

        intentFilter = NetworkStateReceiver.createIntentFilter();
        // Must be paired with unregisterReceiver on the same instance in onDestroy(), or the registration
        // outlives the fragment.
        context.registerReceiver(networkReceiver, intentFilter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString("INTENT_URL");
            if (!TextUtils.isEmpty(url)) {
                playVideo(url);
            }
        }
    }

    /**
     * Repeats the empty check so direct callers are covered. The data source must be set before
     * prepareVideo.
     */
    private void playVideo(String url) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            LogUtils.error("VideoFragment", "video url is empty, can not play the video");

            return;
        }
        videoView.setDataSource(url);
        videoView.prepareVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after super.onDestroy; the receiver is unregistered only while a
        // context is still available.
        videoView.release();
        final Context context = getContext();
        if (context == null) {
            return;
        }
        context.unregisterReceiver(networkReceiver);
    }

    @Override
    public void onSeek(float pos) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPlaybackEnd() {
        videoState.setValue(1);
    }

    @Override
    public void onPlayRequested() {

    }

    @Override
    public void onPauseRequested() {

    }

    @Override
    public void onAutoNextConfirmed() {
        videoState.setValue(2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lexueui_fragment_video;
    }

    @Override
    public void onEnterFullScreen() {
        // getHostActivity may return null, and then no orientation is requested.
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.setRequestedOrientation(0);
        }
    }

    @Override
    public void onExitFullScreen() {
        // Undoes onEnterFullScreen through the same host lookup.
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.setRequestedOrientation(1);
        }
    }

    @Override
    public void onEnterLandscape() {
        // Shows the bar and sets the window to full screen; onEnterPortrait reverses both.
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onEnterPortrait() {
        // Uses INVISIBLE rather than GONE, so the bar keeps its space in portrait.
        titleView.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onViewStateRestored, where the position is handed to setResumePosition.
        outState.putInt("KEY_CURRENT_POSITION", videoView.getMediaCurrentPostion());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses playback and showing resumes it, independent of onPause and onResume.
        if (hidden) {
            videoView.pause();
            LogUtils.verbose("VideoFragment", "video pause from onHiddenChanged");
        } else {
            videoView.resume();
            LogUtils.verbose("VideoFragment", "video resume from onHiddenChanged");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses on every onPause, while onResume resumes only when isVisible() holds.
        videoView.pause();
        LogUtils.verbose("VideoFragment", "video pause from onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false for a hidden fragment, so returning to the foreground while hidden
        // keeps the video paused.
        if (isVisible()) {
            videoView.resume();
            LogUtils.verbose("VideoFragment", "video resume from onResume");
        }
    }

    // falls back to the context when the fragment has no activity
    public FragmentActivity getHostActivity() {
        // getActivity returns null once the fragment is detached; the context is then checked as a
        // fallback.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Context context = getContext();
            if (context != null && context instanceof FragmentActivity) {
                activity = (FragmentActivity) context;
            }
        }
        return activity;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives 0, so playback resumes from the start.
            videoView.setResumePosition(savedInstanceState.getInt("KEY_CURRENT_POSITION", 0));
        }
    }
}
