/*
 * Hides or shows the soft keyboard through the InputMethodManager system service. Hiding needs a
 * window token, passed directly or taken from an EditText. Showing first makes the EditText
 * focusable and focused on the calling thread, then asks for the keyboard after a delay from a
 * Timer task.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtils {
    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Context context, IBinder binder) {
        // The service is looked up through the application context; if it comes back null the call
        // quietly does nothing.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Context context, EditText binder) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(binder.getWindowToken(), 0);
        }
    }

    private static void showKeyboardDelayed(final Context context, final EditText editText, long delayMillis) {
        // Focus is set right away on the caller's thread; only the showSoftInput call is deferred.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // Each call creates its own Timer, and the task runs on that Timer's background thread
        // after delayMillis, not on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    mInputMethodManager.showSoftInput(editText, 0);
                }
            }
        }, delayMillis);
    }

    public static void showKeyboard(final Context context, final EditText editText) {
        // The delay is fixed at 200 ms; callers cannot pass another value because the delayed
        // variant is private.
        KeyboardUtils.showKeyboardDelayed(context, editText, 200);
    }
}
