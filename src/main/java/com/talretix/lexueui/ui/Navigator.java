/*
 * Gives static entry points that start the image, office-document, video and web-view screens from
 * any Context. Each method passes its arguments on to the target activity's start method. Only
 * openWebView checks its input first.
 */
package com.talretix.lexueui.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ToastUtils;
import com.talretix.lexueui.WebViewActivity;
import com.talretix.lexueui.image.BigImageActivity;
import com.talretix.lexueui.media.OfficeActivity;
import com.talretix.lexueui.media.VideoActivity;

public class Navigator {
	public static void openBigImage(Context context, Object data) {
		BigImageActivity.start(context, data);
	}

	public static void openOffice(Context context, String url) {
		// The first argument is passed as an empty string, so callers cannot set a title through
		// this method.
		OfficeActivity.start(context, "", url);
	}

	/**
	 * The parameter order differs from VideoActivity.start, which takes the title before the URL.
	 * This method swaps them when it passes them on.
	 */
	public static void playVideo(Context context, String videoUrl, String videoTitle) {
		VideoActivity.start(context, videoTitle, videoUrl);
	}
	
	public static void openWebView(Context context, String url, String title) {
		// An empty or null url shows a toast and returns without starting WebViewActivity.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showToast(context, R.string.web_view_invalid_url);
			return;
		}
		WebViewActivity.start(context, url, title);
	}
}
