/*
 * Tests the Mine tab and the screens reached from it, through the AppStart phone and the shared
 * BackendServer. Setup changes the student's className on the backend so it differs from the
 * stored user, then launches, dismisses the announced update and opens Mine. The tests check that
 * the tab shows the backend's data and saves it, and that a picked image is uploaded and its URL
 * saved both on the phone and on the backend. They also check that logging out from More ends the
 * session on both sides, and that About shows the installed and the newer version.
 */
package com.talretix.lexue.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.main.LexueActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.model.UserInfo;
import com.talretix.lexueui.ui.UserDataStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, its settings screen (More) and About. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public final AppStart phone = new AppStart();
    private final BackendServer server = AppTests.server();

    @Before
    public void openTheMineTab() {
        // What the backend knows now differs from what the phone stored at login.
        server.data().student("phone", "13800000001").addProperty("className", "高三(5)班");
        AppTests.storeUser("13800000001", null);
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LexueActivity);
        phone.until(() -> phone.dialog() != null); // the update the backend announces: later
        phone.tap("btn_cancel");
        phone.tap("tab_mine");
        // iv_more appearing shows that the Mine tab is up.
        phone.until(() -> phone.view("iv_more") != null);
    }

    private String text(String id) {
        // Fails with a ClassCastException for a view that is not a TextView, and with a
        // NullPointerException when no view has the id.
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void showsTheUsersDataFromTheBackend() {
        // Waits for the backend's class, which arrives with a request after the tab opens.
        phone.until(() -> text("tv_class").equals("高三(5)班"));
        assertEquals("张小明", text("tv_name"));
        assertEquals("李老师", text("tv_teacher_name"));
        assertEquals("高三(5)班", UserDataStore.getUserInfo(AppTests.app()).getClassName());
    }

    @Test
    public void aNewAvatarIsUploadedAndItsUrlSaved() throws Exception {
        // Both permissions are granted so that tapping the avatar goes straight to the picker,
        // with no permission prompt.
        shadowOf((Application) AppTests.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        phone.tap("iv_avatar");
        ShadowActivity main = shadowOf(phone.top());
        // The picker was started for a result; the test answers it itself through the shadow's
        // receiveResult.
        ShadowActivity.IntentForResult picker = main.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File photo = new File(AppTests.app().getCacheDir(), "me.png");
        // A seven-byte file in the cache directory stands for the picked image.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 7, 7, 7});
        main.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        phone.until(() -> "头像已修改".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        UserInfo user = UserDataStore.getUserInfo(AppTests.app());
        // The saved photo URL lies under the server's base URL and upload path; the message shows
        // the URL when it does not.
        assertTrue(user.getPhoto(), user.getPhoto().startsWith(server.baseUrl() + "public-pic-gz/lexue/"));
        // The backend's student record holds the same URL.
        assertEquals(user.getPhoto(), Data.str(server.data().student("phone", "13800000001"), "photo"));
    }

    @Test
    public void moreLogsOutToLogin() {
        // The token is read before logging out, because the stored user is gone afterwards.
        String token = UserDataStore.getUserInfo(AppTests.app()).getToken();
        phone.tap("iv_more");
        phone.until(() -> phone.top() instanceof MineMoreActivity);
        phone.tap("layout_exit_login");
        phone.until(() -> phone.dialog() != null);
        phone.tap("btn_confirm");
        phone.until(() -> phone.top() instanceof LoginActivity);

        assertNull(UserDataStore.getUserInfo(AppTests.app()));
        // The server no longer maps the old token to a student.
        assertNull(server.state().student(token));
    }

    @Test
    public void aboutShowsTheVersionAndTheNewerOne() {
        phone.tap("iv_more");
        phone.until(() -> phone.top() instanceof MineMoreActivity);
        phone.tap("layout_about_lexue");
        // Both conditions are awaited because the newer version appears only after About's check
        // returns.
        phone.until(() -> phone.top() instanceof AboutActivity && text("tv_tips").equals("有新版本 1.1.0"));
        // tv_info shows the app's name with the installed version.
        assertEquals("乐学 v1.0.0", text("tv_info"));
    }
}
