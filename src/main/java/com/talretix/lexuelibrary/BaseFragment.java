/*
 * Base fragment that inflates the view from getLayoutId and hands it to initView. When the ID is 0
 * the default onCreateView is used instead, and initView is not called. initData runs later, in
 * onActivityCreated, once the view and its host activity both exist.
 */
package com.talretix.lexuelibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View view = inflater.inflate(getLayoutId(), container, false);
            initView(view, savedInstanceState);
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView, so views set up in initView are ready when initData uses them.
        initData(bundle);
    }

    /**
     * 初始化View的地方
     */
    protected abstract void initView(final View view, final Bundle savedInstanceState);

    /**
     * 初始化数据的地方
     */
    protected abstract void initData(final Bundle savedInstanceState);

    /**
     * Fragment布局文件ID
     * @return 不为0 时由此布局创建View ，为0 时使用默认的onCreateView
     */
    protected abstract int getLayoutId();

}
