/*
 * Image span that centres its drawable on the middle of the text line's glyph height rather than
 * sitting on the baseline.
 */
package com.talretix.lexuelibrary.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With baseline y=100, ascent -40 and descent 10, (200+10-40)/2 = 85 is the text's middle;
        // a 30 px drawable then starts at 85-15 = 70 and spans 70..100.
        int transY = y + y + fm.descent + fm.ascent;
        transY /= 2;
        transY -= b.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
