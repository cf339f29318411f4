/*
 * Gives Drawable subclasses one shared Paint that they draw with through getPaint(). Alpha and
 * color-filter changes are applied to that Paint and then trigger a redraw.
 */
package com.talretix.lexueexercises.view;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public abstract class BasePaintDrawable extends Drawable {

    private final Paint paint = new Paint();

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public int getOpacity() {
        // PixelFormat.TRANSLUCENT
        return -3;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        // invalidateSelf requests a redraw so the new alpha becomes visible.
        this.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }
}
