/*
 * Shows one office document full-screen inside this screen. start packs a title and url into the
 * launch bundle, and initData reads them back, using a default title when none is given. The
 * OfficeFragment is added to the container only when the url is non-empty and the container is
 * still empty. Back first turns a landscape screen to portrait and closes the screen only from
 * portrait.
 */
package com.talretix.lexueui.media;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.gyf.barlibrary.ImmersionBar;
import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ActivityUtils;
import com.talretix.lexueui.BaseLoadingActivity;

public class OfficeActivity extends BaseLoadingActivity {

    /**
     * The keys must match the ones initData reads; the fragment gets the same title under its own
     * key.
     */
    public static void start(Context context, String name, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_TITLE", name);
        bundle.putString("INTENT_URL", url);
        ActivityUtils.startActivity(context, OfficeActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lexueui_activity_office;
    }

    @Override
    protected void initImmersionBar(ImmersionBar immersionBar) {
        immersionBar.transparentStatusBar().init();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("INTENT_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.view_file);
        }
        String url = getIntent().getStringExtra("INTENT_URL");
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so adding a new one would stack a second viewer on top of it.
        if (TextUtils.isEmpty(url) || getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        OfficeFragment fragment = OfficeFragment.newInstance(title, url);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .show(fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // In landscape, a back press only asks for portrait, so leaving takes a second press.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

}
