package com.talretix.lexuelibrary.view.bubble;

/**
 * The side of a BubbleView that carries the arrow; the *_CENTER kinds put it in the middle of that
 * side instead of at the arrow offset.
 */
public enum ArrowDirection {
    TOP, TOP_CENTER, BOTTOM, BOTTOM_CENTER, LEFT, LEFT_CENTER, RIGHT, RIGHT_CENTER;

    boolean isCenter() {
        return this == TOP_CENTER || this == BOTTOM_CENTER || this == LEFT_CENTER || this == RIGHT_CENTER;
    }

    boolean isVertical() {
        return this == TOP || this == TOP_CENTER || this == BOTTOM || this == BOTTOM_CENTER;
    }
}
