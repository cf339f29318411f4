package com.talretix.lexueui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.talretix.lexuelibrary.BaseActivity;
import com.talretix.lexueui.ui.DialogHelper;

/**
 * Base of the app's screens: BaseActivity's getLayoutId / initView / initData, a loading dialog
 * (showLoading / hideLoading), the screen's work in processBiz (run by initData unless a subclass
 * overrides initData), and a cache of looked-up views.
 */
public abstract class BaseLoadingActivity extends BaseActivity {
    private Dialog loadingDialog;
    private SparseArray<View> viewCache;

    /**
     * A screen that draws under a transparent status bar returns true.
     */
    protected boolean useTransparentStatusBar() {
        return false;
    }

    @Override
    protected void initImmersionBar(ImmersionBar immersionBar) {
        if (useTransparentStatusBar()) {
            immersionBar.transparentStatusBar().statusBarDarkFont(true, 0.2f).init();
        } else {
            super.initImmersionBar(immersionBar);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        processBiz(savedInstanceState);
    }

    /**
     * The screen's work, after initView.
     */
    protected void processBiz(Bundle savedInstanceState) {
    }

    protected Dialog createLoadingDialog(Context context) {
        return DialogHelper.createProgressDialog(context);
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new SparseArray<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        loadingDialog = null;
        super.onDestroy();
    }
}
