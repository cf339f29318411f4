/*
 * Checks the main screen of a user who is already stored as logged in, so launch lands on
 * LexueActivity instead of Login. One test switches the three tabs and checks which fragment is
 * shown and the tab marker. The other follows the update dialog the backend announces, through the
 * download, to a single file in the app's download directory.
 */
package com.talretix.lexue.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexue.AppTests;
import com.talretix.lexue.main.study.StudyFragment;
import com.talretix.lexue.main.timetable.TimeTableFragment;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexuelibrary.utils.StorageDirs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LexueActivityTest {
    @Rule
    public final AppStart phone = new AppStart();
    private LexueActivity main;

    @Before
    public void openTheMainScreen() {
        // With a user stored before launch, the app skips Login.
        AppTests.storeUser("13800000001", null);
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LexueActivity);
        main = (LexueActivity) phone.top();
    }

    /**
     * Returns the first fragment that is not hidden, or null. Tabs switch by hiding and showing
     * fragments that stay added, which the count of three at the end of the test relies on.
     */
    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void theThreeTabsSwitch() {
        assertTrue(shown() instanceof StudyFragment);
        // The announced update dialog covers the tabs; it is dismissed first, because taps under a
        // dialog do nothing.
        phone.until(() -> phone.dialog() != null); // the update the backend announces: later
        phone.tap("btn_cancel");
        phone.tap("tab_time_table");
        phone.until(() -> shown() instanceof TimeTableFragment);
        assertEquals(View.VISIBLE, phone.view("tab_time_table_selected").getVisibility());
        phone.tap("tab_mine");
        phone.until(() -> shown() instanceof MineFragment);
        // The timetable marker turns INVISIBLE rather than GONE when another tab is chosen.
        assertEquals(View.INVISIBLE, phone.view("tab_time_table_selected").getVisibility());
        phone.tap("tab_study");
        phone.until(() -> shown() instanceof StudyFragment);
        // Still three fragments, one per tab, after a full round of switches.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anAnnouncedUpdateShowsItsDialogAndDownloads() throws Exception {
        phone.until(() -> phone.dialog() != null);
        assertEquals("发现新版本 1.1.0", ((TextView) phone.view("tv_title")).getText().toString());

        // Storage permission is granted beforehand, so confirming starts the download without a
        // permission prompt.
        shadowOf((Application) AppTests.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView button = phone.view("btn_confirm");
        phone.tap("btn_confirm");
        // Right after the tap the button reads "开始下载" and is disabled; it is enabled again once
        // the download ends, which until() waits for.
        assertEquals("开始下载", button.getText().toString());
        assertFalse(button.isEnabled());
        phone.until(button::isEnabled);

        File[] files = StorageDirs.getDownloadDir(AppTests.app()).listFiles();
        // Exactly one file, holding the body the backend serves for version 1.1.0.
        assertEquals(1, files.length);
        assertArrayEquals("乐学 1.1.0 安装包（替身）\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(files[0].toPath()));
    }
}
