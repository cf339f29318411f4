/*
 * Appends a resize request to image URLs on one picture host so they download at thumbnail width.
 * The on/off switch lives in the public_ImageUrlResizer preferences under isResizeable, defaulting
 * to true. It is cached in static fields after the first read or write.
 */
package com.talretix.lexueui.image;

import android.content.Context;

import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexueui.R;
import com.talretix.lexueui.preference.PreferenceName;
import com.talretix.lexueui.preference.PreferenceStore;

public class ImageUrlResizer {

    private static boolean resizeEnabled = true;
    private static boolean resizeEnabledLoaded = false;
    private static int thumbWidth = 120;

    static String resizeUrl(Context context, String url){
        if (url == null) {
            return "";
        }
        if(!isResizeEnabled(context)){
            return url;
        }
        // The prefix test runs first, so charAt never sees a short string. The second test needs a
        // dot four characters from the end, as in a.jpg, so a URL ending in a.jpeg or in a query
        // is left alone.
        if ((url.startsWith("https://public-pic.example/") || url.startsWith("http://public-pic.example/")) && (url.charAt(url.length()-4)=='.')) {
            return url + "?x-oss-process=image/resize,w_" + getThumbWidth(context);
        }
        return url;
    }

    public static void setResizeEnabled(Context context, boolean enabled){
        PreferenceStore.forName(context, new PreferenceName() {
            @Override
            public String getPreferenceName() {
                return "ImageUrlResizer";
            }
        }).putBoolean("isResizeable", enabled);

        resizeEnabled = enabled;
        resizeEnabledLoaded = true;
    }

    private static boolean isResizeEnabled(Context context){
        if (resizeEnabledLoaded) {
            return resizeEnabled;
        }

        resizeEnabled = PreferenceStore.forName(context, new PreferenceName() {
            @Override
            public String getPreferenceName() {
                return "ImageUrlResizer";
            }
        }).getBoolean("isResizeable", true);

        resizeEnabledLoaded = true;
        return resizeEnabled;
    }


    private static int getThumbWidth(Context context) {
        // The value 120 marks the width as not yet resolved. If the resolved pixel size is itself
        // 120, the dimension is simply read again on each call.
        if (thumbWidth == 120) {
            thumbWidth = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp120);
        }
        return thumbWidth;
    }
}
