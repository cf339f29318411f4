/*
 * An app bar that can fix its own elevation at 4 dp by giving itself a state list animator with
 * one state holding that value. Callers invoke applyDefaultElevation after construction; below API
 * 21 nothing changes.
 */
package com.talretix.lexuelibrary.view;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;

import com.talretix.lexuelibrary.utils.DensityUtils;

public class ElevationAppBarLayout extends AppBarLayout {

    public ElevationAppBarLayout(Context context) {
        super(context);
        init();
    }

    public ElevationAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    private void applyElevationAnimator(View view, float elevation) {
        // StateListAnimator and setStateListAnimator exist only from API 21, so older devices skip
        // the whole body.
        if (Build.VERSION.SDK_INT >= 21) {
            Resources res = view.getResources();
            int duration = res.getInteger(android.support.design.R.integer.app_bar_elevation_anim_duration);
            // A single default state with a zero-length animator keeps the elevation fixed
            StateListAnimator toolbarElevation = new StateListAnimator();
            // An empty state set matches every view state.
            toolbarElevation.addState(new int[0], ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));
            // This replaces whatever animator the view held before.
            view.setStateListAnimator(toolbarElevation);
        }
    }

    public void applyDefaultElevation(){
        // The 4 dp value is converted to pixels for this view's context before it is applied.
        applyElevationAnimator(this,DensityUtils.dpToPx(getContext(), 4));
    }
}
