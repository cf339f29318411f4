/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager registers a page listener
 * and fills the tab strip with one TextView tab per adapter page, and clicking a tab selects its
 * page. Page events flow from PageListener to the strip, which redraws its indicator between tabs,
 * and to scrollToTab, which keeps the current tab in view. The colorizer is held here as well as
 * on the strip, so a strip swapped in later inherits it. setDistributeEvenly and setRippleable
 * only affect tabs built afterwards, that is, by a later setViewPager or setTabStrip with a pager
 * set.
 */
package com.talretix.lexuelibrary.view.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The
 * tab strip (set with setTabStrip) draws the selection indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The indicator colour for each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private SlidingTabStrip tabStrip;
    private TabColorizer customTabColorizer;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private boolean rippleable = true;
    /**
     * A single listener instance is kept so that the same object can be removed from the old pager
     * when setViewPager is called again.
     */
    private final PageListener pageListener = new PageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width when the tabs are narrower than
        // the view. Evenly distributed tabs need this to share that width.
        setFillViewport(true);
        setTabStrip(new SlidingTabStrip(context));
    }

    public void setTabStrip(SlidingTabStrip strip) {
        // Removes the previous strip, because a HorizontalScrollView holds a single child and the
        // new strip has to replace it.
        removeAllViews();
        tabStrip = strip;
        // Copies the current colorizer onto the new strip, so a replacement strip keeps the
        // colours set earlier.
        tabStrip.customTabColorizer = customTabColorizer;
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewPager != null) {
            populateTabStrip();
        }
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        customTabColorizer = colorizer;
        // The colorizer must reach the strip too, since the strip's onDraw reads its own field.
        // invalidate then redraws the indicator in the new colour.
        tabStrip.customTabColorizer = colorizer;
        tabStrip.invalidate();
    }

    /**
     * True gives every tab the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * False leaves the default tabs without the pressed ripple background.
     */
    public void setRippleable(boolean rippleable) {
        this.rippleable = rippleable;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unhooks from the old pager first, so that pager's page changes no longer move this
            // tab bar.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // A null pager detaches without rebuilding, so the existing tabs stay in the strip.
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The theme's selectableItemBackground supplies the pressed ripple. With rippleable false,
        // the tab gets no background.
        if (rippleable) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }
        // 16 dp of horizontal padding converted to pixels, for example 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    private void populateTabStrip() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter, the strip is left empty after the removeAllViews above.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            if (distributeEvenly) {
                // A width of 0 with weight 1 makes the LinearLayout split the strip equally. For
                // example, three tabs on a 900 px strip get 300 px each.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setText(adapter.getPageTitle(i));
            // Copied into a final local so that each click listener captures its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks and underlines the pager's current page right away, before any scroll event
        // arrives.
        int current = viewPager.getCurrentItem();
        tabStrip.onPageSelected(current);
        tabStrip.setScrollOffset(current, 0f);
    }

    /**
     * Scrolls so the tab at position, moved by offset toward the next, stays in view.
     */
    private void scrollToTab(int position, float offset) {
        // Ignores positions that have no tab, such as events that arrive before the strip is
        // populated.
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        // Example: a tab with left 200, width 100 and offset 0.5 gives a target of 250. On a 400
        // px wide view, the scroll goes to 250 − (400 − 100) / 2 = 100.
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        smoothScrollTo(target - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state reported by onPageScrollStateChanged, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.setScrollOffset(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onPageSelected(position);
            // When the pager is idle, no onPageScrolled calls are moving the indicator, so it
            // jumps to the page here. Otherwise the scroll events position it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollOffset(position, 0f);
                scrollToTab(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
