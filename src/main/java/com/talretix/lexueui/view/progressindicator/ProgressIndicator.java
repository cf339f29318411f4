/*
 * A small spinner view that draws a 270-degree arc whose start angle follows the drawing clock,
 * and keeps requesting new frames while it is shown. Its default size is 24 dp, and
 * setIndicatorColor changes the stroke colour.
 */
package com.talretix.lexueui.view.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A turning arc, drawn while the view is shown.
 */
public class ProgressIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int size;

    public ProgressIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The preferred size before measure specs apply: 24 dp, for example 72 px at density 3.
        size = (int) (24 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the wanted 24 dp unless the parent gives an exact size or a smaller
        // limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the round-capped stroke is not clipped at the view's edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // One turn a second.
        float start = (getDrawingTime() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, start, 270, false, paint);
        // Schedules the next frame only while the view is shown, so a hidden or detached indicator
        // stops redrawing.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
