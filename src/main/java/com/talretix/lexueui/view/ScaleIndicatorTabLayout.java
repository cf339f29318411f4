/*
 * Tab strip that draws its own selection indicator and scales and recolors the two tabs around the
 * current scroll position. TextView children are tracked in tabViews as they are added or removed.
 * setScrollOffset picks a scroll direction by comparing the position with lastSelectedPosition,
 * which onPageSelected records, and sets final tab colors once the offset reaches zero. onDraw
 * uses the inherited selectedPosition and selectionOffset to stretch a rounded indicator between
 * the current and next tab, scale the approached tab up to 1.2x and blend text colors. It draws
 * the bottom border itself and does not call the superclass onDraw.
 */
package com.talretix.lexueui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexuelibrary.view.tablayout.SlidingTabLayout;
import com.talretix.lexuelibrary.view.tablayout.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ScaleIndicatorTabLayout extends SlidingTabStrip {

    /**
     * 1 means the indicator moves from selectedPosition toward the next tab, and 0 the reverse;
     * onDraw picks its interpolation branch from this value.
     */
    int scrollDirection = 1;
    int lastSelectedPosition = 0;

    /**
     * The color and scale loops index this list by tab position, so it lines up with getChildAt
     * only while every child is a TextView added through addView(View).
     */
    List<TextView> tabViews;
    int minIndicatorWidth;
    int indicatorRadius;
    int indicatorHeight;
    int unselectedColor;
    int selectedColor;
    RectF indicatorRect;
    ArgbEvaluator colorEvaluator;

    public ScaleIndicatorTabLayout(Context context) {
        super(context);
        indicatorRect = new RectF();
        colorEvaluator = new ArgbEvaluator();
        initDefaults();
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 2.625 gives
        // 10.5 + 0.5 = 11 px.
        return (int) (dp * density + 0.5f);
    }

    private void initDefaults() {
        Context context = getContext();
        tabViews = new ArrayList<>();
        minIndicatorWidth = dpToPx(context, 20);
        indicatorRadius = dpToPx(context, 2);
        indicatorHeight = dpToPx(context, 4);
        unselectedColor = ResourceUtils.getColor(context.getResources(),R.color._666666);
        selectedColor = Color.BLACK;
    }

    @Override
    protected void onPageSelected(int selectedPosition) {
        // 获取上一次被选择的页卡
        super.onPageSelected(selectedPosition);
        // Records the strip's current selectedPosition field only when the passed position is 1;
        // any other value leaves lastSelectedPosition unchanged.
        if (selectedPosition == 1) {
            lastSelectedPosition = this.selectedPosition;
        }
    }

    @Override
    protected void setScrollOffset(int selectedPosition, float positionOffset) {
        if (selectedPosition < this.lastSelectedPosition) {
            scrollDirection = 0;
        } else {
            scrollDirection = 1;
        }
        super.setScrollOffset(selectedPosition, positionOffset);
        // An offset of exactly 0 means the scroll has settled, so each tab gets its final color
        // directly, replacing any blended value left by onDraw.
        if (positionOffset == 0) {
            // 颜色处理
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setTextColor(i == selectedPosition ? selectedColor : unselectedColor);
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextColor(ResourceUtils.getColor(getResources(),R.color._666666));
            tabViews.add(textView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final float indicatorLeft;
        final float indicatorRight;
        int indicatorColor;

        SlidingTabLayout.TabColorizer tabColorizer = this.customTabColorizer != null ? this.customTabColorizer : defaultColorizer;
        // 非选中重置 Scale
        final int tabCount = this.tabViews.size();
        // Clears leftover scale on tabs other than the current one; the current and next tabs are
        // rescaled below.
        for (int i = 0; i < tabCount; i++) {
            if (i != selectedPosition) {
                this.tabViews.get(i).setScaleX(1.0f);
                this.tabViews.get(i).setScaleY(1.0f);
            }
        }

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            float selectedLeft = selectedTitle.getLeft();
            float selectedRight = selectedTitle.getRight();
            indicatorColor = tabColorizer.getIndicatorColor(selectedPosition);

            float indicatorWidth = selectedRight - selectedLeft;
            // Tabs wider than minIndicatorWidth get a centered indicator of exactly that width. A
            // tab spanning 40 to 140 with a 20 px minimum gives a gap of 40 and an indicator from
            // 80 to 100. Narrower tabs keep their full width.
            if (indicatorWidth > this.minIndicatorWidth) {
                float gapWidth = (indicatorWidth - this.minIndicatorWidth) / 2;
                selectedLeft += gapWidth;
                selectedRight -= gapWidth;
            }
            // The last tab has no neighbor to move toward, so it falls to the else branch and the
            // indicator sits on it.
            if (selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (indicatorColor != nextColor) {
                    indicatorColor = blendColors(nextColor, indicatorColor, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                float nextLeft = nextTitle.getLeft();
                float nextRight = nextTitle.getRight();

                // Tab 位置有偏移
                float nextIndicatorWidth = nextRight - nextLeft;
                if (nextIndicatorWidth > this.minIndicatorWidth) {
                    float gapWidth = (nextIndicatorWidth - this.minIndicatorWidth) / 2;
                    nextLeft += gapWidth;
                    nextRight -= gapWidth;
                }

                // 计算 Tab 位置偏移
                float dValue = Math.abs(nextLeft - selectedLeft);
                // In the backward branch the left edge leads at twice the speed of the right, and
                // clamping keeps the indicator within the current tab's edges. With adjusted
                // bounds 40 to 60 for the current tab, 140 to 160 for the next and dValue 100,
                // offset 0.75 gives tRight 25, left 90 and right 135. Offset 0.25 gives left -10,
                // clamped to 40, and right 85.
                if (this.scrollDirection == 0) {
                    float tRight = dValue * (1 - selectionOffset);
                    float nLeft = nextLeft - tRight * 2;
                    float nRight = nextRight - tRight;

                    indicatorLeft = nLeft < selectedLeft ? selectedLeft : nLeft;
                    indicatorRight = nRight < selectedRight ? selectedRight : nRight;
                    // 变化
                    nextTitle.setPivotY(nextTitle.getBottom() * 0.8f);
                    // At offset 0 the current tab is at 1.2x and the next at 1.0x, the same end
                    // state as the forward branch. Scaling pivots at 80% of each view's bottom
                    // coordinate.
                    float scaleVal = 0.2f * (1 - selectionOffset);
                    nextTitle.setScaleX(1.2f - scaleVal);
                    nextTitle.setScaleY(1.2f - scaleVal);

                    selectedTitle.setPivotY(selectedTitle.getBottom() * 0.8f);
                    selectedTitle.setScaleX(1 + scaleVal);
                    selectedTitle.setScaleY(1 + scaleVal);
                    // 颜色
                    if (selectedTitle instanceof TextView) {
                        // ArgbEvaluator returns the start color at fraction 0 and the end color at
                        // 1, so at offset 0 the current tab is fully selectedColor.
                        Object obj = colorEvaluator.evaluate(1 - selectionOffset, unselectedColor, selectedColor);
                        if (obj instanceof Integer) {
                            ((TextView) selectedTitle).setTextColor((Integer) obj);
                        }
                    }
                    if (nextTitle instanceof TextView) {
                        Object obj = colorEvaluator.evaluate(1 - selectionOffset, selectedColor, unselectedColor);
                        if (obj instanceof Integer) {
                            ((TextView) nextTitle).setTextColor((Integer) obj);
                        }
                    }
                } else {
                    // The forward branch mirrors the backward one, with the right edge leading.
                    // The same tabs at offset 0.25 give tLeft 25, left 65 and right 110. At offset
                    // 0.5 the right edge reaches the next tab's right edge, 160, and is clamped
                    // there.
                    float tLeft = dValue * selectionOffset;
                    float nLeft = selectedLeft + tLeft;
                    float nRight = selectedRight + tLeft * 2;

                    indicatorLeft = nLeft > nextLeft ? nextLeft : nLeft;
                    indicatorRight = nRight > nextRight ? nextRight : nRight;

                    // 动态更新比例
                    selectedTitle.setPivotY(selectedTitle.getBottom() * 0.8f);
                    // As the offset goes from 0 to 1, the current tab shrinks from 1.2x to 1.0x
                    // and the next grows from 1.0x to 1.2x.
                    float scaleVal = 0.2f * selectionOffset;
                    selectedTitle.setScaleX(1.2f - scaleVal);
                    selectedTitle.setScaleY(1.2f - scaleVal);

                    nextTitle.setPivotY(nextTitle.getBottom() * 0.8f);
                    nextTitle.setScaleX(1 + scaleVal);
                    nextTitle.setScaleY(1 + scaleVal);

                    // 颜色
                    if (nextTitle instanceof TextView) {
                        Object obj = colorEvaluator.evaluate(selectionOffset, unselectedColor, selectedColor);
                        if (obj instanceof Integer) {
                            ((TextView) nextTitle).setTextColor((Integer) obj);
                        }
                    }
                    if (selectedTitle instanceof TextView) {
                        Object obj = colorEvaluator.evaluate(selectionOffset, selectedColor, unselectedColor);
                        if (obj instanceof Integer) {
                            ((TextView) selectedTitle).setTextColor((Integer) obj);
                        }
                    }
                }
            } else {
                indicatorLeft = selectedLeft;
                indicatorRight = selectedRight;
            }

            // Draw the selection as a rounded rectangle
            selectedIndicatorPaint.setColor(indicatorColor);
            indicatorRect.set(indicatorLeft, height - indicatorHeight, indicatorRight, height);
            canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge 这是个类级变量(父类的属性)
        canvas.drawRect(0, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);

    }

    /**
     * Keeps tabViews in step with the children, so the loops above do not touch removed tabs.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        tabViews.clear();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (view instanceof TextView) {
            tabViews.remove(view);
        }
    }
}
