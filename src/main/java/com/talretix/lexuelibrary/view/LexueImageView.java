/*
 * Fresco SimpleDraweeView subclass that adds no behaviour. Each constructor hands straight to the
 * matching superclass constructor, so it can be inflated from XML or built in code anywhere a
 * SimpleDraweeView is expected.
 */
package com.talretix.lexuelibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class LexueImageView extends SimpleDraweeView {

    public LexueImageView(Context context) {
        super(context);
    }

    public LexueImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LexueImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LexueImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Takes a hierarchy built in code instead of one built from XML attributes.
     */
    public LexueImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

}
