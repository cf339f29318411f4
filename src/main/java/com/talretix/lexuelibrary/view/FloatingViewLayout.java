/*
 * Hosts a child the user can drag freely, which then snaps to the nearer left or right edge and
 * back inside the layout vertically. Touch events go to a ViewDragHelper. On release it computes
 * the target and starts a settle animation, which computeScroll advances frame by frame. On the
 * first layout, snapToEdge places the first child directly. Later layouts put the child back where
 * it was, so a drag survives relayout. edgeRatio controls how much of the child hangs past the
 * edge.
 */
package com.talretix.lexuelibrary.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingViewLayout extends FrameLayout {
    private static final String TAG = "FloatingViewLayout";

    /**
     * Set once on the first layout; afterwards onLayout only restores positions.
     */
    private boolean laidOut = false;
    private ViewDragHelper dragHelper;
    private View childView;
    /**
     * Fraction of the child's width that sits past the edge when snapped. At 0 the child lies
     * flush against the edge.
     */
    private float edgeRatio = 0f;

    public FloatingViewLayout(Context context) {
        super(context);

        initDragHelper();
    }

    public FloatingViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDragHelper();
    }

    public FloatingViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child under the finger can be captured, not only childView.
                return true;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // Non-zero drag ranges let the helper intercept a drag even when the child
                // consumes clicks.
                return getHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // No clamping during the drag, so the child can move past the layout's bounds;
                // onViewReleased brings it back.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Example: layout width 1080, child 200 wide at left 700. midX 800 is not below
                // 540, so finalLeft = 1080 - 200 = 880, or 980 with edgeRatio 0.5.
                int middleWidth = FloatingViewLayout.this.getWidth() / 2;

                int l = releasedChild.getLeft();
                int r = releasedChild.getRight();
                int t = releasedChild.getTop();
                int b = releasedChild.getBottom();

                int midX = (l + r) / 2;

                // Keep the child inside the layout vertically
                int finalTop = t;
                if (t < 0)
                    finalTop = 0;
                else if (b > FloatingViewLayout.this.getHeight())
                    finalTop = FloatingViewLayout.this.getHeight() - releasedChild.getHeight();

                // Settle at the nearer horizontal edge
                int finalLeft;
                if (midX < middleWidth)
                    finalLeft =(int)(0 - releasedChild.getWidth()*edgeRatio);
                else
                    finalLeft =(int)( FloatingViewLayout.this.getWidth() - releasedChild.getWidth() + (releasedChild.getWidth() * edgeRatio));

                // Starts the animation toward the target; computeScroll moves the child on later
                // frames.
                dragHelper.settleCapturedViewAt(finalLeft, finalTop);
                invalidate();
            }

        });
    }

    // Moves the child to the nearer horizontal edge and inside the layout vertically
    private void snapToEdge() {
        int middleWidth = this.getWidth() / 2;

        int l = childView.getLeft();
        int r = childView.getRight();
        int t = childView.getTop();
        int b = childView.getBottom();
        int midX = (l + r) / 2;

        int finalTop = t;
        if (t < 0)
            finalTop = 0;
        else if (b > this.getHeight())
            finalTop = this.getHeight() - childView.getHeight();

        // Uses the same edge and ratio formula as onViewReleased, but is applied at once with no
        // animation.
        int finalLeft = (int) (midX < middleWidth ? 0 - childView.getWidth() * edgeRatio : this.getWidth() - childView.getWidth() + (childView.getWidth()* edgeRatio));

        childView.layout(finalLeft, finalTop, finalLeft + childView.getWidth(), finalTop + childView.getHeight());
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation by one step; the invalidate asks for another frame so
        // settling continues.
        dragHelper.continueSettling(true);
        this.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper intercepts only once a drag passes touch slop, so taps still reach the child.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Keep a gesture only when it starts on a child, so taps on empty space reach the views below.
        return event.getActionMasked() != MotionEvent.ACTION_DOWN
                || dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY()) != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Saves the child's current position, because super.onLayout places children back at their
        // gravity position.
        boolean restore = laidOut && childView != null;
        int savedLeft = restore ? childView.getLeft() : 0;
        int savedTop = restore ? childView.getTop() : 0;
        super.onLayout(changed, left, top, right, bottom);

        // The snap happens only on the first layout. Later passes put the child back where it was
        // before super.onLayout.
        if (laidOut) {
            if (restore) {
                // Uses measured sizes, so a child whose size changed keeps its top-left corner.
                childView.layout(savedLeft, savedTop, savedLeft + childView.getMeasuredWidth(),
                        savedTop + childView.getMeasuredHeight());
            }
            return;
        }
        // Double-checked so that the first-layout snap runs only once.
        synchronized (this) {
            if (laidOut) {
                return;
            }
            laidOut = true;

            // Only the first child is tracked; snapToEdge and the restore ignore any others.
            childView = getChildAt(0);
            snapToEdge();
        }
    }

}
