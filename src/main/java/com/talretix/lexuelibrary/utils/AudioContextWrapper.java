/*
 * Wraps a Context so that AUDIO_SERVICE is looked up through the application context, while every
 * other service lookup goes to the wrapped context.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {
    public static ContextWrapper wrap(Context context) {
        return new AudioContextWrapper(context);
    }

    public AudioContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
