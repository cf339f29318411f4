/*
 * Builds PopupWindows that show content inside an arrowed bubble. createTextPopup styles a
 * TextView and turns a fraction into a pixel arrow offset. createArrowPopup wraps the view in a
 * BubbleView whose arrow side follows the gravity, pads it inside a FrameLayout and hands it to
 * createPopupWindow for the base window settings. showPopup then places the result at absolute
 * coordinates.
 */
package com.talretix.lexueui.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexuelibrary.view.bubble.ArrowDirection;
import com.talretix.lexuelibrary.view.bubble.BubbleView;

public class PopupHelper {
    /**
     * The window sizes itself to its content and uses a transparent background drawable.
     */
    private static PopupWindow createPopupWindow(Context context, View contentView){
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        return popupWindow;
    }

    private static PopupWindow createArrowPopup(Context context, View contentView, int gravity, int halfWidth){
        BubbleView bubbleView = new BubbleView(context);
        // A negative halfWidth switches each side to its centered arrow variant. A gravity other
        // than these four sets no arrow direction.
        if (gravity == Gravity.TOP){
            bubbleView.setArrowDirection(ArrowDirection.TOP);
            if (halfWidth < 0){
                bubbleView.setArrowDirection(ArrowDirection.TOP_CENTER);
            }
        }
        else if (gravity == Gravity.BOTTOM){
            bubbleView.setArrowDirection(ArrowDirection.BOTTOM);
            if (halfWidth < 0){
                bubbleView.setArrowDirection(ArrowDirection.BOTTOM_CENTER);
            }
        }
        else if (gravity == Gravity.LEFT){
            bubbleView.setArrowDirection(ArrowDirection.LEFT);
            if (halfWidth < 0){
                bubbleView.setArrowDirection(ArrowDirection.LEFT_CENTER);
            }
        }
        else if (gravity == Gravity.RIGHT){
            bubbleView.setArrowDirection(ArrowDirection.RIGHT);
            if (halfWidth < 0){
                bubbleView.setArrowDirection(ArrowDirection.RIGHT_CENTER);
            }
        }
        bubbleView.setCornerRadius(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8));
        bubbleView.setArrowWidth((float) ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16));
        bubbleView.setArrowHeight((float) ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16));
        bubbleView.setFillColor(ResourceUtils.getColor(context.getResources(), R.color._FFFFFF));
        bubbleView.setStrokeColor(ResourceUtils.getColor(context.getResources(), R.color._EDEDED));
        bubbleView.setStrokeWidth(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1));
        // The raw value is passed on even when negative, where it already selected a centered
        // arrow above.
        bubbleView.setArrowOffset(halfWidth);
        bubbleView.addView(contentView);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(bubbleView);
        // The 6dp left and right padding keeps the bubble's stroke off the window edges.
        frameLayout.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp6), 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp6), 0);
        PopupWindow popupWindow = createPopupWindow(context, frameLayout);
        // These override the base settings, so the popup takes no touches and taps pass through to
        // the views beneath.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
        return popupWindow;
    }

    public static PopupWindow createTextPopup(Context context, CharSequence text, int gravity, float fraction){
        TextView textView = new TextView(context);
        textView.setTextColor(ResourceUtils.getColor(context.getResources(), R.color._333333));
        // The single-argument setTextSize reads 14 as scaled pixels.
        textView.setTextSize(14.0f);
        textView.setLineSpacing(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4), 1.0f);
        textView.setMaxWidth(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp180));
        textView.setText(text);
        textView.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8));

        // For example, if dp160 resolves to 320 px, a fraction of 0.5 gives an offset of 160. The
        // cast truncates toward zero, so a fraction of -0.001 gives -0.32, which becomes 0 and
        // does not select a centered arrow.
        int halfWidth = (int) (ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp160) * fraction);
        return createArrowPopup(context, textView, gravity, halfWidth);
    }

    /**
     * With NO_GRAVITY, x and y are absolute window coordinates, and the anchor only supplies the
     * window to attach to.
     */
    public static void showPopup(PopupWindow popupWindow, View anchor, int x, int y){
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
