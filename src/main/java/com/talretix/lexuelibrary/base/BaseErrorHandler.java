/*
 * Picks the text of an error toast: a RequestException whose message is not empty shows that
 * message, and anything else shows the fallback string resource. shouldShowMessage, handle,
 * handleThrowable and create only pass through to isHandledError, handleError and createError.
 * createError builds a RequestException and returns it without throwing it.
 */
package com.talretix.lexuelibrary.base;

import android.content.Context;
import android.text.TextUtils;

import com.talretix.lexuelibrary.utils.ToastUtils;

/**
 * Errors that carry a message for the user (RequestException) show it; any other error shows the
 * given fallback text.
 */
public class BaseErrorHandler {

    public static boolean isHandledError(Throwable throwable) {
        // A RequestException whose message is null or empty does not count, so it gets the
        // fallback text.
        return throwable instanceof RequestException && !TextUtils.isEmpty(throwable.getMessage());
    }

    public static boolean shouldShowMessage(Throwable throwable) {
        return isHandledError(throwable);
    }

    public static void handleError(Context context, Throwable throwable, int fallbackResId) {
        if (isHandledError(throwable)) {
            ToastUtils.showToast(context, throwable.getMessage());
        } else {
            ToastUtils.showToast(context, fallbackResId);
        }
    }

    /**
     * For a raw message string: a null or empty message falls back to the resource text.
     */
    public static void handleError(Context context, String message, int fallbackResId) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(context, message);
        } else {
            ToastUtils.showToast(context, fallbackResId);
        }
    }

    public static void handle(Context context, Throwable throwable, int fallbackResId) {
        handleError(context, throwable, fallbackResId);
    }

    public static RequestException createError(String message) {
        return new RequestException(message);
    }

    public static RequestException handleThrowable(String message) {
        return createError(message);
    }

    public static RequestException create(String message) {
        return createError(message);
    }
}
