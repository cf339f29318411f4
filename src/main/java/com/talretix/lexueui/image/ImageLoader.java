/*
 * Turns a model object into a Uri and loads it into a LexueImageView, choosing how the image is
 * shaped. Every load goes through resolveUri, which sends string URLs through ImageUrlResizer
 * before parsing them and passes other models straight to toUri. The circle, rounded, bordered and
 * avatar variants replace the view's whole hierarchy with a new one, so earlier placeholder,
 * failure or fade settings are lost. load and loadWithoutPlaceholder keep the existing hierarchy.
 */
package com.talretix.lexueui.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.talretix.lexuelibrary.utils.LogUtils;
import com.talretix.lexuelibrary.view.LexueImageView;
import com.talretix.lexueui.R;

/**
 * 加载图片
 *
 */
public class ImageLoader {

    /**
     * Strings are parsed as given, Integers become resource Uris and Uris pass through. Anything
     * else, null included, yields Uri.EMPTY.
     */
    public static Uri toUri(Context context, Object model) {
        if (model instanceof String) {
            return Uri.parse((String) model);
        } else if (model instanceof Integer) {
            return toUri(context, (Integer) model);
        } else if (model instanceof Uri) {
            return (Uri) model;
        } else {
            return Uri.EMPTY;
        }
    }

    private static Uri toUri(Context context, Integer resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    public static void loadCircle(Context context, LexueImageView draweeView, int placeholderResId, Object model) {
        Uri uri = resolveUri(context, model);
        RoundingParams roundingParams;
        roundingParams = RoundingParams.asCircle();

        draweeView.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams).build());
        // Its one caller (ChattingAdapter) passes the default avatar drawable as placeholderResId.
        draweeView.getHierarchy().setPlaceholderImage(placeholderResId);
        // The same resource also serves as the failure image, so a broken load shows the
        // placeholder.
        draweeView.getHierarchy().setFailureImage(placeholderResId);
        setImageUri(context, draweeView, uri);
    }

    private static void setImageUri(Context context, LexueImageView draweeView, Uri uri) {
        draweeView.setImageURI(uri);
    }

    public static void load(Context context, LexueImageView draweeView, Object model) {
        Uri uri = resolveUri(context, model);
        setImageUri(context, draweeView, uri);
    }

    public static void loadRounded(Context context, LexueImageView draweeView, Object model,
                                   int placeholder, int failure, int rounded) {
        Uri uri = resolveUri(context, model);
        RoundingParams roundingParams;
        // The radius applies to all four corners.
        roundingParams = RoundingParams.fromCornersRadius(rounded);
        draweeView.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams).build());
        // A resource id of 0 means none, leaving that slot of the fresh hierarchy empty.
        if (placeholder != 0) {
            draweeView.getHierarchy().setPlaceholderImage(placeholder);
        }

        if (failure != 0) {
            draweeView.getHierarchy().setFailureImage(failure);
        }
        setImageUri(context, draweeView, uri);
    }

    public static void loadBordered(Context context, LexueImageView draweeView, Object model,
                                    int placeholder, int failure, int rounded, int borderColor, float borderWidth) {
        Uri uri = resolveUri(context, model);
        RoundingParams roundingParams;
        roundingParams = RoundingParams.fromCornersRadius(rounded);
        // The border is set on the rounding params, so it follows the rounded corners.
        roundingParams.setBorder(borderColor, borderWidth);
        draweeView.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams).build());
        if (placeholder != 0) {
            draweeView.getHierarchy().setPlaceholderImage(placeholder);
        }

        if (failure != 0) {
            draweeView.getHierarchy().setFailureImage(failure);
        }
        setImageUri(context, draweeView, uri);
    }

    private static Uri resolveUri(Context context, Object model) {
        if (model instanceof String) {

            // A matching picture URL such as .../photo.jpg comes back with a resize query
            // appended. Other strings come back unchanged, and then both are parsed.
            String resizedUrl = (String) ImageUrlResizer.resizeUrl(context, (String)model);
            LogUtils.verbose(ImageLoader.class.getSimpleName(), resizedUrl);
            return toUri(context, resizedUrl);
        } else {
            return toUri(context, model);
        }
    }

    public static void loadWithoutPlaceholder(Context context, LexueImageView draweeView, Object model) {
        Uri uri = resolveUri(context, model);
        // A fade duration of 0 shows the image at once. The hierarchy is reused, so any
        // placeholder already set on it stays.
        draweeView.getHierarchy().setFadeDuration(0);
        setImageUri(context, draweeView, uri);
    }
    public static void loadAvatar(Context context, LexueImageView draweeView, Object model) {
        Uri uri = resolveUri(context, model);
        RoundingParams roundingParams;
        roundingParams = RoundingParams.asCircle();
        draweeView.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams).build());
        // Only a placeholder is set here, so a failed avatar load has no failure image of its own.
        draweeView.getHierarchy().setPlaceholderImage(R.drawable.icon_default_avatar);
        setImageUri(context, draweeView, uri);
    }
}
