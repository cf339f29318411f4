/*
 * Text button that paints its own rounded face over a darker strip of the same shape, giving a
 * raised look, and darkens the face while pressed. Colors come from the primaryColor and
 * shadowColor attributes, with resource defaults. The corner radius is recomputed from the height
 * at each layout, which turns the shape into a pill.
 */
package com.talretix.lexueui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexuelibrary.utils.ValueParser;

public class ShadowButton extends AppCompatTextView {

    private RectF faceRect;
    private RectF shadowRect;

    private Paint primaryPaint;
    private Paint shadowPaint;
    private Paint pressedPaint;

    private float cornerRadius;
    private int shadowOffset;

    /**
     * Mirrors the pressed state passed to dispatchSetPressed, so onDraw can decide whether to
     * paint the overlay.
     */
    private boolean pressed = false;

    public ShadowButton(Context context) {
        this(context, null);
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int primaryColor = ResourceUtils.getColor(context.getResources(), R.color._1FCF7C);
        int shadowColor = ResourceUtils.getColor(context.getResources(), R.color._00B46F);
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton);
            primaryColor = typedArray.getColor(R.styleable.ShadowButton_primaryColor, ResourceUtils.getColor(context.getResources(), R.color._1FCF7C));
            shadowColor = typedArray.getColor(R.styleable.ShadowButton_shadowColor, ResourceUtils.getColor(context.getResources(), R.color._00B46F));
            typedArray.recycle();
        }

        faceRect = new RectF();
        shadowRect = new RectF();

        primaryPaint = new Paint();
        shadowPaint = new Paint();
        pressedPaint = new Paint();

        // Starting value only; onLayout replaces it with half the view height.
        cornerRadius = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4);
        shadowOffset = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp2);

        primaryPaint.setAntiAlias(true);
        shadowPaint.setAntiAlias(true);
        pressedPaint.setAntiAlias(true);

        primaryPaint.setColor(primaryColor);
        shadowPaint.setColor(shadowColor);
        pressedPaint.setColor(ValueParser.parseColor("#10000000", 0));
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        this.pressed = pressed;
        // A redraw is needed because the overlay is painted in onDraw, not by a state drawable.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int width = getWidth();
        int height = getHeight();

        // Draw fake shadow
        faceRect.set(left, top, width - right, height - bottom - shadowOffset);
        // The shadow covers the whole padded area while the face stops shadowOffset pixels above
        // its bottom, so a strip of shadowColor shows below the face.
        shadowRect.set(left, top, width - right, height - bottom);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        canvas.drawRoundRect(faceRect, cornerRadius, cornerRadius, primaryPaint);

        // Text is drawn after both shapes so it sits on the face, and the pressed cover is drawn
        // after the text so it tints both.
        super.onDraw(canvas);

        // Draw pressed state cover
        if (pressed) {
            canvas.drawRoundRect(faceRect, cornerRadius, cornerRadius, pressedPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Reset corner radius
        int height = bottom - top;
        // Using half the height as the radius turns the ends into semicircles: an 88 px tall
        // button gets a 44 px radius.
        cornerRadius = height >> 1;
    }
}
