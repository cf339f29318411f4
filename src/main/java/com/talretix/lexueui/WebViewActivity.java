/*
 * A screen that opens the URL passed to start in a WebView, shows a loading dialog until a page
 * finishes, and puts a title in the custom title layout. initView configures the WebView and its
 * callbacks; processBiz then sets the title and starts loading. An empty title extra leaves the
 * bar blank until the page reports its own title, which onReceivedTitle then shows. Back steps
 * through the WebView history before leaving, and the WebView is destroyed together with the
 * activity.
 */
package com.talretix.lexueui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talretix.lexuelibrary.utils.ActivityUtils;
import com.talretix.lexuelibrary.utils.FileProviderHolder;
import com.talretix.lexueui.view.CusFrameLayout;
import com.talretix.lexueui.view.web.WebJsInterface;

/**
 * A web page under the app's title bar. Without a title the page's own title is shown. Back goes
 * back in the page history first.
 */
public class WebViewActivity extends BaseLoadingActivity {

    private WebView webView;
    private CusFrameLayout cusLayout;

    /**
     * These extra keys must match the ones read in initView and processBiz.
     */
    public static void start(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", url);
        bundle.putString("INTENT_TITLE", title);
        ActivityUtils.startActivity(context, WebViewActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lexueui_activity_web_view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initView(Bundle savedInstanceState) {
        cusLayout = findViewById(R.id.cus_layout);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The app's calls for the page come with its file provider settings (see FileProviderHolder).
        Object jsInterface = FileProviderHolder.getFileProviderConfig().createJsInterface();
        // Only an object of type WebJsInterface is exposed to page scripts, under the name lexue.
        // Anything else, including null, adds no interface.
        if (jsInterface instanceof WebJsInterface) {
            webView.addJavascriptInterface(jsInterface, "lexue");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page. hideLoading does nothing when the dialog isn't
                // showing.
                hideLoading();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title given by the caller wins. The page's own title is used only when that
                // extra is null or empty.
                if (TextUtils.isEmpty(getIntent().getStringExtra("INTENT_TITLE"))) {
                    cusLayout.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void processBiz(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("INTENT_TITLE");
        cusLayout.setTitle(TextUtils.isEmpty(title) ? "" : title);
        String url = getIntent().getStringExtra("INTENT_URL");
        // Without a URL, nothing loads and no loading dialog is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        showLoading();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base onDestroy, which dismisses the loading dialog.
        webView.destroy();
        super.onDestroy();
    }
}
