/*
 * View that fills a circle with an anti-aliased Paint, sized from its width and centred
 * vertically. Its colour comes from a colour resource set through setColor; until then the Paint
 * keeps its default colour.
 */
package com.talretix.lexuelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talretix.lexuelibrary.utils.ResourceUtils;

public class CircleView extends View {
    private Paint paint;

    public CircleView(Context context) {
        super(context);
        this.initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initPaint();
    }

    /**
     * Called from every constructor, so paint is never null in onDraw or setColor.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // The radius follows the width alone. For example, width 100 and height 60 give centre
        // (50, 30) and radius 50, so the top and bottom of the circle fall outside the view.
        float radius = width >> 1;
        canvas.drawCircle(radius, height >> 1, radius, paint);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it without a theme.
     */
    public void setColor(int resId) {
        paint.setColor(ResourceUtils.getColor(getContext().getResources(), resId));
    }
}
