/*
 * Runs the app update against the local backend. The version info for version code 1 gives a
 * package URL and its MD5, and AppUpdater downloads that package. The result comes back through
 * the callback, which writes progress into a list and the outcome into a single slot. runUpdate
 * turns the main looper until that slot is set, and the tests check the downloaded bytes and the
 * final progress, or the mismatch exception for a wrong digest.
 */
package com.talretix.lexuelibrary.update;

import static com.talretix.lexuelibrary.MainThreadWait.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.gson.JsonObject;
import com.talretix.backend.BackendServer;
import com.talretix.lexuelibrary.base.ResultCallback;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexuelibrary.net.rxhttp.DiskCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    private BackendServer server;
    private Activity activity;
    /**
     * Collects each progress value in order, so the last one can be checked.
     */
    private final List<Float> progress = new ArrayList<>();
    /**
     * A one-slot array, so the anonymous callback can store its result. It holds a File on success
     * or the Exception on error, and stays null until one arrives.
     */
    private final Object[] outcome = new Object[1];

    private final ResultCallback<File> callback = new ResultCallback<File>() {
        @Override
        public void onProgress(float value) {
            progress.add(value);
        }

        @Override
        public void onSuccess(File file) {
            outcome[0] = file;
        }

        @Override
        public void onError(Exception e) {
            outcome[0] = e;
        }
    };

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        RxHttpService.init(RuntimeEnvironment.getApplication(), server.baseUrl(), new OkHttpClient(),
                new DiskCache(RuntimeEnvironment.getApplication().getCacheDir(), 1 << 20), null, null);
        // Write permission is granted up front so the update does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches the version info as raw JSON and returns its "data" object, which holds packageUrl
     * and contentMd5.
     */
    private JsonObject versionInfo() {
        JsonObject body = await(RxHttpService.get("api/version/update").addBodyParam("versioncode", 1)
                .asClass(JsonObject.class)).values().get(0).getValue();
        return body.getAsJsonObject("data");
    }

    /**
     * Busy-loops the main looper for up to 15 seconds until the callback fills outcome. On timeout
     * it returns null, which fails the instanceof checks.
     */
    private Object runUpdate(String url, String md5) {
        AppUpdater.update(activity, url, md5, callback);
        long end = System.currentTimeMillis() + 15000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        return outcome[0];
    }

    @Test
    public void downloadsTheFileTheVersionInfoNames() throws Exception {
        JsonObject info = versionInfo();
        Object result = runUpdate(info.get("packageUrl").getAsString(), info.get("contentMd5").getAsString());

        // The message shows the actual outcome, such as the exception, when it is not a File.
        assertTrue(String.valueOf(result), result instanceof File);
        assertArrayEquals("乐学 1.1.0 安装包（替身）\n".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(((File) result).toPath()));
        // A delta of 0 requires the last progress value to be exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void wrongMd5IsReported() {
        JsonObject info = versionInfo();
        // A digest that does not match the file's content must end in MD5MismatchingException
        // instead of a File.
        Object result = runUpdate(info.get("packageUrl").getAsString(), "00000000000000000000000000000000");
        assertTrue(String.valueOf(result), result instanceof AppUpdater.MD5MismatchingException);
    }
}
