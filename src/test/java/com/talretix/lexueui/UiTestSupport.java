package com.talretix.lexueui;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexuelibrary.net.rxhttp.DiskCache;
import com.talretix.lexueui.ui.UserDataStore;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Wiring the app's start does (HTTP client against the backend stand-in), and waiting on the main looper. */
public final class UiTestSupport {

    /** Plays the app's auth interceptor: the stored token goes with each request. */
    public static void initHttp(final Context context, String baseUrl) {
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String token = UserDataStore.getCachedToken(context);
            if (!TextUtils.isEmpty(token)) {
                request.header("Authorization", token);
            }
            return chain.proceed(request.build());
        }).build();
        RxHttpService.init(context, baseUrl, okHttp,
                new DiskCache(new File(context.getCacheDir(), "rxhttp"), 1 << 20), null, null);
    }

    /** Fresco as the app starts it, but with Java heap buffers: the native ones need libraries a JVM lacks. */
    public static void initFresco(Context context) {
        SoLoader.setInTestMode();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (15 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
