// Stand-in for the image-span library (com.image.span) used by the exercise stems: a TextView that
// redraws itself when a RemoteImageSpan in its text has loaded its picture. Written from its callers.
package com.image.span;

import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

public class ImageSpanTextView extends TextView {
    public ImageSpanTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text instanceof Spanned) {
            for (RemoteImageSpan span : ((Spanned) text).getSpans(0, text.length(), RemoteImageSpan.class)) {
                span.attach(this);
            }
        }
    }
}
