/*
 * Hosts a VideoFragment that plays the given url. start packs a title and url into the launch
 * bundle. initData adds a top controller with a back button into cus_layout, then adds the
 * fragment only when the url is non-empty and the container is empty. The window stays awake from
 * initView until onDestroy and is set translucent before super.onCreate. Back in landscape turns
 * the screen to portrait instead of closing it, and the back button is hidden while in landscape.
 */
package com.talretix.lexueui.media;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ActivityUtils;
import com.talretix.lexuelibrary.utils.AudioContextWrapper;
import com.talretix.lexuelibrary.utils.DisplayUtils;
import com.talretix.lexueui.BaseLoadingActivity;

/**
 * Plays the video at the given url.
 */
public class VideoActivity extends BaseLoadingActivity {

    View topController;
    View backButton;

    /**
     * The keys must match the ones initData reads; the fragment receives only the url.
     */
    public static void start(Context context, String name, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_TITLE", name);
        bundle.putString("INTENT_URL", url);
        ActivityUtils.startActivity(context, VideoActivity.class, bundle);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // keeps the screen awake during this video playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initImmersionBar(ImmersionBar immersionBar) {
        immersionBar.transparentStatusBar().statusBarDarkFont(true, 0.2f).init();
    }

    /**
     * The base context is wrapped before super gets it, so every context call from this activity
     * goes through AudioContextWrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AudioContextWrapper.wrap(newBase));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("INTENT_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.video);
        }
        final FrameLayout frameLayout = findViewById(R.id.cus_layout);

        // With attachToRoot true, inflate returns frameLayout itself, so topController refers to
        // the container and the padding below applies to it.
        topController = LayoutInflater.from(this)
                .inflate(R.layout.lexueui_view_universal_video_top_controller, frameLayout, true);
        // Pads by the status bar height because initImmersionBar makes the status bar transparent.
        topController.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);

        // The back button is wired before the url check, so it still works when there is no video
        // to play.
        backButton = topController.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String url = getIntent().getStringExtra("INTENT_URL");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // After recreation, the restored fragment is already in the container, and adding another
        // would stack a second player.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        VideoFragment fragment = VideoFragment.newInstance(url);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .show(fragment)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lexueui_activity_video;
    }

    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The activity's own back button is hidden in landscape; there, VideoFragment shows its own
     * back button from onEnterLandscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            backButton.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pixel format is set before super.onCreate, so it is in place before the base class
        // builds the content.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-awake flag added in initView.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
