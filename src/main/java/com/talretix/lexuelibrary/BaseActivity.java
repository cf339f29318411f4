/*
 * Base activity that fixes the order of setup for subclasses. onCreate configures the status bar
 * through initImmersionBar, sets the layout when getLayoutId returns non-zero, and then calls
 * initView before initData. Analytics pause and resume calls follow the activity lifecycle, and
 * onDestroy releases the status-bar helper.
 */
package com.talretix.lexuelibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    private ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化透明状态栏
        immersionBar = ImmersionBar.with(this);
        initImmersionBar(immersionBar);

        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initView(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * 初始化透明状态栏
     */
    protected void initImmersionBar(ImmersionBar immersionBar) {
        // Default look: fits system windows, adjusts for the soft keyboard and uses a dark
        // status-bar font; subclasses override this method to change it.
        this.immersionBar.fitsSystemWindows(true).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate stopped before the helper was created.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Activity布局文件ID
     * @return 不为0 时调用setContentView ，为0 表示自己设置布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View的地方
     */
    protected abstract void initView(final Bundle savedInstanceState);

    /**
     * 初始化数据的地方
     */
    protected abstract void initData(final Bundle savedInstanceState);
}
