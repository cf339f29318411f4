/*
 * Draws a FrameLayout's background as one path: a rounded rectangle, inset by half the stroke
 * width and shrunk on the arrow's side by the arrow height, joined with a triangular arrow.
 * Setters that change the arrow side, arrow height or stroke width recompute the padding so
 * children stay inside the body; the other setters only redraw. onDraw fills the path, then
 * strokes it when the stroke width is positive.
 */
package com.talretix.lexuelibrary.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A frame drawn as a rounded speech bubble with an arrow on one side; children sit inside the
 * bubble. The arrow offset is the distance from the start of its side to the arrow's middle.
 */
public class BubbleView extends FrameLayout {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Reused on every draw; it holds the bubble's rectangle without the arrow.
     */
    private final RectF body = new RectF();
    private ArrowDirection arrowDirection = ArrowDirection.TOP;
    private float cornerRadius;
    private float arrowWidth;
    private float arrowHeight;
    private float strokeWidth;
    /**
     * Measured from the body's left edge for top and bottom arrows and from its top edge for side
     * arrows, and clamped off the corners when drawn.
     */
    private int arrowOffset;

    public BubbleView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets the bubble be painted.
        setWillNotDraw(false);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The arrow's side decides which padding edge gets the arrow height, so the padding is redone.
     */
    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    /**
     * Width only changes the arrow's base along its side, so the padding stays as it is.
     */
    public void setArrowWidth(float width) {
        arrowWidth = width;
        invalidate();
    }

    public void setArrowHeight(float height) {
        arrowHeight = height;
        updatePadding();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        updatePadding();
    }

    public void setArrowOffset(int offset) {
        arrowOffset = offset;
        invalidate();
    }

    /** Keeps the children clear of the arrow and the outline. */
    private void updatePadding() {
        // ceil gives whole pixels at least as large as the float sizes: a 1.5 stroke and a 10.2
        // arrow height on TOP give top padding 2 + 11 = 13 and 2 on the other sides.
        int edge = (int) Math.ceil(strokeWidth);
        int arrow = (int) Math.ceil(arrowHeight);
        setPadding(edge + (arrowDirection == ArrowDirection.LEFT || arrowDirection == ArrowDirection.LEFT_CENTER ? arrow : 0),
                edge + (arrowDirection == ArrowDirection.TOP || arrowDirection == ArrowDirection.TOP_CENTER ? arrow : 0),
                edge + (arrowDirection == ArrowDirection.RIGHT || arrowDirection == ArrowDirection.RIGHT_CENTER ? arrow : 0),
                edge + (arrowDirection == ArrowDirection.BOTTOM || arrowDirection == ArrowDirection.BOTTOM_CENTER ? arrow : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half of a stroke falls outside its path, so insetting by half keeps the outline inside
        // the view.
        float half = strokeWidth / 2;
        body.set(half, half, getWidth() - half, getHeight() - half);
        // The body gives up the arrow height on the arrow's side, leaving room for the triangle
        // inside the view bounds.
        switch (arrowDirection) {
            case TOP: case TOP_CENTER: body.top += arrowHeight; break;
            case BOTTOM: case BOTTOM_CENTER: body.bottom -= arrowHeight; break;
            case LEFT: case LEFT_CENTER: body.left += arrowHeight; break;
            default: body.right -= arrowHeight; break;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);

        // The arrow's middle along its side, kept off the rounded corners.
        float length = arrowDirection.isVertical() ? body.width() : body.height();
        // The *_CENTER kinds ignore arrowOffset and use half the side's length.
        float middle = arrowDirection.isCenter() ? length / 2 : arrowOffset;
        float min = cornerRadius + arrowWidth / 2;
        // With length 200, corner radius 8 and arrow width 20, min is 18, so an offset of 5
        // becomes 18 and 195 becomes 182.
        middle = Math.max(min, Math.min(length - min, middle));
        // The triangle's base lies on the body's edge and its tip reaches arrowHeight beyond it,
        // into the strip freed above.
        Path arrow = new Path();
        switch (arrowDirection) {
            case TOP: case TOP_CENTER:
                arrow.moveTo(body.left + middle - arrowWidth / 2, body.top);
                arrow.lineTo(body.left + middle, body.top - arrowHeight);
                arrow.lineTo(body.left + middle + arrowWidth / 2, body.top);
                break;
            case BOTTOM: case BOTTOM_CENTER:
                arrow.moveTo(body.left + middle - arrowWidth / 2, body.bottom);
                arrow.lineTo(body.left + middle, body.bottom + arrowHeight);
                arrow.lineTo(body.left + middle + arrowWidth / 2, body.bottom);
                break;
            case LEFT: case LEFT_CENTER:
                arrow.moveTo(body.left, body.top + middle - arrowWidth / 2);
                arrow.lineTo(body.left - arrowHeight, body.top + middle);
                arrow.lineTo(body.left, body.top + middle + arrowWidth / 2);
                break;
            default:
                arrow.moveTo(body.right, body.top + middle - arrowWidth / 2);
                arrow.lineTo(body.right + arrowHeight, body.top + middle);
                arrow.lineTo(body.right, body.top + middle + arrowWidth / 2);
                break;
        }
        arrow.close();
        // The union makes one outline, so the stroke runs around the arrow without a line across
        // its base.
        path.op(arrow, Path.Op.UNION);
        canvas.drawPath(path, fillPaint);
        // A zero stroke width would still draw a hairline with Paint, so the stroke is drawn only
        // when the width is positive.
        if (strokeWidth > 0) {
            canvas.drawPath(path, strokePaint);
        }
        // Called after the bubble is painted, so anything the superclass draws lies on top of it.
        super.onDraw(canvas);
    }
}
