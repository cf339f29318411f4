/*
 * Drives OfficeActivity against a local BackendServer. Each test opens the activity through the
 * intent that Navigator.openOffice builds, polls with until while the download runs, then checks
 * the saved file in the download directory and the viewer intent the activity starts. The second
 * test covers the failure path: the failure text shows first, the document is then uploaded with
 * PUT, and a tap on the failure container downloads it. setUp clears FileProvider's static cache
 * and grants storage writes before any activity is built, and every URL comes from
 * server.baseUrl() rather than a fixed address.
 */
package com.talretix.lexueui.media;

import static com.talretix.lexueui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.talretix.backend.BackendServer;
import com.talretix.lexuelibrary.utils.StorageDirs;
import com.talretix.lexueui.R;
import com.talretix.lexueui.ui.Navigator;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfficeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the shared folders of the first test's (temporary) app directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection needs setAccessible; once the map is
        // emptied, the next FileProvider lookup rebuilds its roots from this test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = BackendServer.start(0);
        // Granting the permission on the shadow application lets any permission check in the
        // activity pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Goes through Navigator.openOffice from a plain host activity rather than building the intent
     * by hand, so the extras Navigator sets are covered too; getNextStartedActivity takes that
     * intent, and setup() runs create, start and resume.
     */
    private OfficeActivity open(String url) {
        Activity from = Robolectric.setupActivity(Activity.class);
        Navigator.openOffice(from, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(OfficeActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheDocumentAndOpensIt() throws Exception {
        final OfficeActivity activity = open(server.baseUrl() + "files/handout-unit1.docx");
        final File file = new File(StorageDirs.getDownloadDir(app), "handout-unit1.docx");
        // Both conditions are needed because the file can exist before the viewer is started; peek
        // leaves the intent queued, so getNextStartedActivity below still returns it.
        until(() -> file.exists() && shadowOf(activity).peekNextStartedActivity() != null);

        // Reading the bytes back as UTF-8 checks that the whole response body was written
        // unchanged.
        assertEquals("第一讲讲义（替身文档）\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // Only the presence of the data Uri is checked, since its exact form depends on the
        // provider's roots.
        assertNotNull(viewer.getData());
    }

    @Test
    public void aMissingDocumentShowsItsErrorAndATapRetries() throws Exception {
        // The server has nothing at this path yet, so the first download fails.
        final OfficeActivity activity = open(server.baseUrl() + "files/late-unit2.docx");
        final TextView failed = activity.findViewById(R.id.tv_failed);
        // isShown is true only when the view and all its ancestors are visible, so this waits
        // until the failure container itself is showing.
        until(() -> failed.isShown());
        assertEquals(activity.getString(R.string.lexue_ui_office_download_failed), failed.getText().toString());

        // The document is put on the server, then the tap downloads it.
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "files/late-unit2.docx").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("第二讲".getBytes(StandardCharsets.UTF_8));
        // The 200 confirms the server stored the body before the retry; without it the tap could
        // fetch the missing file again.
        assertEquals(200, put.getResponseCode());

        ((View) failed.getParent()).performClick();
        final File file = new File(StorageDirs.getDownloadDir(app), "late-unit2.docx");
        until(() -> file.exists() && shadowOf(activity).peekNextStartedActivity() != null);
        // After a successful retry the whole failure container is GONE, not merely invisible.
        assertEquals(View.GONE, ((View) failed.getParent()).getVisibility());
    }
}
