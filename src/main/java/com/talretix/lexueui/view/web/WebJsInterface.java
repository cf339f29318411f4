package com.talretix.lexueui.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The calls a web page may make into the app (added to the WebView as "lexue"). They arrive on a
 * WebView thread and are handed to the main thread.
 */
public abstract class WebJsInterface {
    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebJsInterface(Context context) {
        this.context = context;
    }

    /**
     * The page found the session over; info is the message to show, if any.
     */
    @JavascriptInterface
    public void logout(final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onLogout(info == null ? "" : info);
            }
        });
    }

    public abstract void onLogout(String info);
}
