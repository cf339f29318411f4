/*
 * Configures and launches the Matisse image picker and reads its results. Both openPicker
 * overloads build the same image-only request. That request uses the static captureAuthority for
 * camera capture, a SizeFilter for minimum bounds and file size, and GlideImageEngine to draw
 * previews. The caller then checks the returned codes with isPickOk before reading Uris or paths
 * from the result Intent. setCaptureAuthority must run before a picker is opened, because the
 * authority is read when the request is built.
 */
package com.talretix.lexuelibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.talretix.lexuelibrary.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MatisseHelper {
    /**
     * Results come back to the activity's onActivityResult under requestCode. Up to maxImageCount
     * images can be selected, selections are not numbered, camera capture is offered, and choosing
     * the original is allowed with a limit of 10 passed to maxOriginalSize.
     */
    public static void openPicker(Activity activity, int maxImageCount, int requestCode) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, captureAuthority))
                .addFilter(new SizeFilter(320, 320, 5 * 1024 * 1024))
                .maxSelectable(maxImageCount)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new GlideImageEngine())
                .forResult(requestCode);
    }

    /**
     * Same configuration as the activity overload, but the picker result is delivered to the
     * fragment.
     */
    public static void openPicker(Fragment fragment, int maxImageCount, int requestCode) {
        Matisse.from(fragment)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Dracula)
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, captureAuthority))
                .addFilter(new SizeFilter(320, 320, 5 * 1024 * 1024))
                .maxSelectable(maxImageCount)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new GlideImageEngine())
                .forResult(requestCode);
    }

    public static List<Uri> getSelectedUris(Intent data) {
        return Matisse.obtainResult(data);
    }

    public static List<String> getSelectedPaths(Intent data) {
        return Matisse.obtainPathResult(data);
    }

    /**
     * Both the request code and RESULT_OK must match. A cancelled pick, or a result for another
     * request, gives false.
     */
    public static boolean isPickOk(int requestCode, int resultCode, int expectedRequestCode) {
        return requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK;
    }

    /**
     * Static and process-wide: one value serves both openPicker overloads until it is set again.
     */
    public static void setCaptureAuthority(String authority) {
        captureAuthority = authority;
    }

    private static String captureAuthority;

    /**
     * Draws picker images with Glide. Full images are resized to the requested box, fitted inside
     * it and loaded at high priority. Thumbnails are center-cropped to a square of side resize
     * with the given placeholder.
     */
    public static class GlideImageEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            Glide.with(context).load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter()).into(imageView);
        }

        @Override
        public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
            Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView);
        }

        @Override
        public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            Glide.with(context).asGif().load(uri).apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter()).into(imageView);
        }

        @Override
        public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
            // GIF thumbnails are requested as a bitmap, so the grid shows a still image rather
            // than an animation.
            Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView);
        }
    }

    /**
     * Rejects images that are smaller than maxWidth by maxHeight or larger than maxSize bytes.
     * Filter.needFiltering decides from constraintTypes which items are checked at all.
     */
    static class SizeFilter extends Filter {

        private int maxWidth;
        private int maxHeight;
        private int maxSize;

        SizeFilter(int maxWidth, int maxHeight, int maxSizeInBytes) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxSize = maxSizeInBytes;
        }

        @Override
        public IncapableCause filter(Context context, Item item) {
            // When needFiltering returns false, the item is accepted without reading its dimensions.
            if (!needFiltering(context, item)) {
                return null;
            }
            // The bounds are read from the content Uri, so the check costs a decode of the image
            // header for each item checked.
            Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
            // Any one failed condition rejects the item. For example, a 400 x 300 image fails
            // because 300 < 320, even if its file is small.
            if (size.x < maxWidth || size.y < maxHeight || item.size > maxSize) {
                // The placeholders take the pixel minimum and the size limit converted to
                // megabytes by PhotoMetadataUtils.getSizeInMB.
                return new IncapableCause(1, String.format(Locale.CHINA, "x or y bound size should be at least %1$dpx and file size should be no more than %2$sM", maxWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
            }
            return null;
        }

        @Override
        public Set<MimeType> constraintTypes() {
            // The set holds only GIF, so only GIF items are measured; other images skip the size
            // check.
            return new HashSet<MimeType>() {
                {
                    add(MimeType.GIF);
                }
            };
        }
    }
}
