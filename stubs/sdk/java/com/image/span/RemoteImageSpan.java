// Stand-in for the image-span library (com.image.span) used by the exercise stems: an image span of a
// fixed size that shows its background until the picture at its URL has been downloaded, then draws
// the picture (inset by dx/dy, corners rounded by radius) and redraws the ImageSpanTextView holding it.
// Written from its callers.
package com.image.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteImageSpan extends DynamicDrawableSpan {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "remote-image-span");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final ImageDrawable drawable;
    private WeakReference<View> host;
    private boolean loading;

    private RemoteImageSpan(Builder b) {
        super(ALIGN_BOTTOM);
        this.url = b.url;
        this.drawable = new ImageDrawable(b.background, b.radius, b.dx, b.dy);
        drawable.setBounds(0, 0, b.width, b.height);
        if (b.loadNow) load();
    }

    @Override
    public Drawable getDrawable() {
        load();
        return drawable;
    }

    void attach(View view) {
        host = new WeakReference<>(view);
    }

    private synchronized void load() {
        if (loading || url == null || url.isEmpty()) return;
        loading = true;
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // the background stays
            }
            final Bitmap loaded = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                drawable.bitmap = loaded;
                View v = host == null ? null : host.get();
                if (v != null) v.invalidate();
            });
        });
    }

    public static class Builder {
        private final String url;
        private final boolean loadNow;
        private Drawable background;
        private int radius;
        private int dx;
        private int dy;
        private int width;
        private int height;

        /** loadNow: start the download when built (else on first draw). */
        public Builder(String url, boolean loadNow) {
            this.url = url;
            this.loadNow = loadNow;
        }

        public Builder setDecoration(int radius, int dx, int dy) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setLayout(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public RemoteImageSpan build() {
            return new RemoteImageSpan(this);
        }
    }

    private static final class ImageDrawable extends Drawable {
        private final Drawable background;
        private final int radius;
        private final int dx;
        private final int dy;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        volatile Bitmap bitmap;

        ImageDrawable(Drawable background, int radius, int dx, int dy) {
            this.background = background;
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (background != null) {
                background.setBounds(b);
                background.draw(canvas);
            }
            Bitmap bm = bitmap;
            if (bm == null) return;
            RectF dst = new RectF(b.left + dx, b.top + dy, b.right - dx, b.bottom - dy);
            canvas.save();
            if (radius > 0) {
                Path clip = new Path();
                clip.addRoundRect(dst, radius, radius, Path.Direction.CW);
                canvas.clipPath(clip);
            }
            canvas.drawBitmap(bm, null, dst, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
