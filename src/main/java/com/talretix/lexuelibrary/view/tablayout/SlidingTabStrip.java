/*
 * A horizontal LinearLayout that holds the tabs and paints an indicator bar under the current tab
 * and a faint line along its bottom. The owning SlidingTabLayout feeds it the pager position in
 * two ways: setScrollOffset stores the position and offset and redraws, and onPageSelected sets
 * the selected state of the tab views. While the pager is between pages, onDraw slides the bar
 * from the current tab toward the next one and blends its colour in proportion to the offset.
 */
package com.talretix.lexuelibrary.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside a SlidingTabLayout. It draws an indicator under the selected tab that
 * follows the pager's scroll, and a thin border along the bottom.
 */
public class SlidingTabStrip extends LinearLayout {
    protected int selectedPosition;
    protected float selectionOffset;
    protected SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Used whenever customTabColorizer is null. It returns the same colour for every position.
     */
    protected final SlidingTabLayout.TabColorizer defaultColorizer;
    protected final Paint selectedIndicatorPaint;
    protected final int bottomBorderThickness;
    protected final Paint bottomBorderPaint;
    private final int indicatorThickness;

    public SlidingTabStrip(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default. This turns drawing on so the indicator and the
        // border get painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        final int accent = 0xFF1FCF7C;
        defaultColorizer = new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return accent;
            }
        };
        selectedIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The indicator is 2 dp and the border at least 1 px. At density 1.5 that gives a 3 px
        // indicator and a 1 px border, since 0.75 truncates to 0 and is raised to 1.
        indicatorThickness = (int) (2 * density);
        bottomBorderThickness = Math.max(1, (int) (0.5f * density));
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(Color.argb(0x20, 0, 0, 0));
    }

    /**
     * The pager chose a page; the indicator itself moves with setScrollOffset.
     */
    protected void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the tab at position is selected. A position out of range clears every tab.
            getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The pager shows page position, moved toward the next page by offset (0..1).
     */
    protected void setScrollOffset(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    /**
     * Mixes two colours: ratio 1 gives color1, 0 gives color2.
     */
    protected int blendColors(int color1, int color2, float ratio) {
        // Each channel is a weighted mean, and alpha is dropped. For example, blending red 200
        // with red 100 at ratio 0.25 gives 0.25 × 200 + 0.75 × 100 = 125.
        float inverse = 1f - ratio;
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        SlidingTabLayout.TabColorizer colorizer = customTabColorizer != null ? customTabColorizer : defaultColorizer;
        // Skips the indicator when there is no tab at selectedPosition, for example before any
        // tabs are added.
        if (getChildCount() > selectedPosition) {
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);
            // The last tab has no next tab, so its bar does not move with the offset.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                color = blendColors(colorizer.getIndicatorColor(selectedPosition + 1), color, selectionOffset);
                // The edges are interpolated. With the current tab at 0..100, the next at 100..250
                // and an offset of 0.4, left is 40 and right is 160.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, selectedIndicatorPaint);
        }
        // The border is drawn after the indicator and spans the full strip width.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }
}
