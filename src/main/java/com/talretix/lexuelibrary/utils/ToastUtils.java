/*
 * Shows short toasts, and null or empty text shows nothing. With a network connection the toast is
 * centered on screen; without one, showPlainToast shows it at the default position.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    /**
     * The resource is resolved through context.getString, so the context must be non-null here.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    private static void showToastWithDuration(Context context, CharSequence text, int duration) {
        if (TextUtils.isEmpty(text))
            return;
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        if(contextWeakReference.get() == null)
            return;
        // Network state only decides where the toast appears; the text is shown either way.
        if (NetworkUtils.isNetworkConnected(context)) {
            Toast toast = Toast.makeText(contextWeakReference.get(), text, duration);
            toast.setGravity(Gravity.CENTER, 0 , 0);
            toast.show();
        } else {
            showPlainToast(context, text);
        }
    }

    public static void showPlainToast(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text))
            return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
