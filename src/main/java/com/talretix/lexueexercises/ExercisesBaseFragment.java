/*
 * Base fragment for exercise pages that caches child views by id and stops the host activity's
 * audio when the page is hidden. Lookups search the fragment's root view once and reuse the result
 * until the view is destroyed, when the cache is emptied.
 */
package com.talretix.lexueexercises;

import android.content.Context;
import android.view.View;

import com.talretix.lexueui.BaseLoadingFragment;

import java.util.HashMap;

public abstract class ExercisesBaseFragment extends BaseLoadingFragment {
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (null == viewCache) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A stored null also leads to a fresh lookup, so an id not found earlier is searched again
        // on each call.
        if (null == view) {
            View parent = getView();
            // Before the view exists or after it is destroyed there is nothing to search, so null
            // is returned and nothing is cached.
            if (null == parent) {
                return null;
            } else {
                view = parent.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //添加停止放音
        if (!isVisibleToUser) {
            Context context = getContext();
            if (context != null) {
                if (context instanceof BaseExercisesActivity) {
                    ((BaseExercisesActivity)context).stopAudio();
                }
            }

        }
    }

    public void clearCache() {
        if (null != viewCache) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they must not be returned once a new
        // view is created.
        clearCache();
    }
}
