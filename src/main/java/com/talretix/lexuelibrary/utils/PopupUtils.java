/*
 * Builds PopupWindows and shows them. createPopup(View) wraps the content in a FrameLayout with a
 * translucent dark background, makes the popup fill the screen, and closes it when that overlay is
 * tapped. The sized overload shows the content without an overlay. showAsDropDown stretches the
 * popup to the bottom of the screen below its anchor on API 24 and above.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupUtils {

    public static View wrapInOverlay(Context context, View content) {
        ViewGroup.LayoutParams params;
        // Content fills the overlay's width and takes its own height, placed at the FrameLayout's
        // default top-left.
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return wrapInOverlay(context, content, (FrameLayout.LayoutParams) params);
    }

    public static View wrapInOverlay(Context context, View content, FrameLayout.LayoutParams params) {
        FrameLayout fl = new FrameLayout(context);
        // The ARGB string is black with alpha 0x60, about 38% opaque, which dims whatever lies
        // under the overlay.
        fl.setBackgroundColor(ValueParser.parseColor("#60000000", Color.TRANSPARENT));

        fl.addView(content, params);

        return fl;
    }

    public static PopupWindow createPopup(View content) {
        View wrapper = PopupUtils.wrapInOverlay(content.getContext(), content);

        // The popup covers the whole window and is focusable, so it receives key events such as
        // Back while shown.
        PopupWindow popup = new PopupWindow(
                wrapper,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        // An empty ColorDrawable gives the popup a background, which PopupWindow uses for
        // dismissing on outside touches.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        // Style 0 turns off show and dismiss animations.
        popup.setAnimationStyle(0);

        // Tapping the dimmed overlay closes the popup
        wrapper.setOnClickListener(new View.OnClickListener() {
            // Clicks on the content itself do not reach this listener unless the content lets them
            // pass; only taps on the bare overlay close the popup.
            @Override public void onClick(View v) { if (popup.isShowing()) popup.dismiss(); }
        });

        return popup;
    }

    /**
     * No overlay and no tap-to-close listener; the content view becomes the popup directly, at the
     * given size.
     */
    public static PopupWindow createPopup(View content, int width, int height) {
        PopupWindow popup = new PopupWindow(
                content,
                width,
                height,
                true);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        popup.setAnimationStyle(0);

        return popup;
    }

    public static void showAsDropDown(PopupWindow popup, View anchor) {
        // On API 24 and above the height is set to the space left below the anchor. For example, a
        // 1920 px display with the anchor's bottom at 400 gives 1520. Older versions keep the
        // popup's own height.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popup.setHeight(h);
        }
        popup.showAsDropDown(anchor);
    }
}
