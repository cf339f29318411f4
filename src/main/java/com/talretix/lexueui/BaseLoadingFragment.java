package com.talretix.lexueui;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.talretix.lexuelibrary.BaseFragment;
import com.talretix.lexueui.ui.DialogHelper;

/**
 * Base of the app's fragments: BaseFragment's getLayoutId / initView / initData, a loading dialog
 * (showLoading / hideLoading), a hook told when the fragment is shown to or hidden from the user
 * (hide/show transactions and pager visibility hints), and a cache of looked-up views.
 */
public abstract class BaseLoadingFragment extends BaseFragment {
    private Dialog loadingDialog;
    private SparseArray<View> viewCache;

    protected Dialog createLoadingDialog(Context context) {
        return DialogHelper.createProgressDialog(context);
    }

    public void showLoading() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(context);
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

    /**
     * Called with false when the fragment is hidden or paged away, with true when it is shown again.
     */
    protected void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isAdded()) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    public View findCachedView(int id) {
        View root = getView();
        if (root == null) {
            return null;
        }
        if (viewCache == null) {
            viewCache = new SparseArray<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        loadingDialog = null;
        clearViewCache();
        super.onDestroyView();
    }
}
