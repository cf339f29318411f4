/*
 * Checks that Navigator opens the web view activity with the given URL and title, and that an
 * empty URL starts nothing and only shows a toast.
 */
package com.talretix.lexueui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.talretix.lexueui.ui.Navigator;
import com.talretix.lexueui.view.CusFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensThePageUnderItsTitle() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // Robolectric's WebView records the loaded URL instead of fetching it, so nothing needs to
        // listen at this address.
        Navigator.openWebView(from, "http://127.0.0.1:9/notice.html", "通知");
        Intent intent = shadowOf(from).getNextStartedActivity();

        // The recorded intent builds the activity, so it receives exactly the extras that
        // Navigator set.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:9/notice.html", shadowOf(webView).getLastLoadedUrl());
        CusFrameLayout titleLayout = activity.findViewById(R.id.cus_layout);
        // init() returns the layout's views, and its title view shows the title passed to
        // Navigator.
        assertEquals("通知", titleLayout.init().getTvTitle().getText().toString());
    }

    @Test
    public void anEmptyUrlOnlyShowsItsToast() {
        Activity from = Robolectric.setupActivity(Activity.class);
        Navigator.openWebView(from, "", "通知");
        // With an empty URL no activity is started, and the only effect is the invalid-URL toast.
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals(from.getString(R.string.web_view_invalid_url), ShadowToast.getTextOfLatestToast());
    }
}
