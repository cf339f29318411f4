/*
 * Tests LiveEntry and LiveChattingService. After a login, entering a room joins IM group 30001 as
 * stu_10001 and shows the course name and lesson title. When no one is logged in, entry shows the
 * live error toast, starts LoginActivity exactly once and leaves ChatMemberRegistry not ready.
 * Starting the chat service deletes an old SDK log but keeps today's log and unrelated files.
 * Setup and teardown match LiveChattingActivityTest through LiveTestSupport.
 */
package com.talretix.livechatting;

import static com.talretix.livechatting.LiveTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexueui.view.CusFrameLayout;
import com.talretix.livechatting.chatting.ChatMemberRegistry;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveEntryTest {
    private BackendServer server;
    private ActivityController<LiveChattingActivity> live;

    @Before
    public void setUp() {
        server = LiveTestSupport.start();
    }

    @After
    public void tearDown() {
        if (live != null) live.destroy();
        LiveTestSupport.stop();
    }

    @Test
    public void enterLiveSignsInJoinsTheRoomAndShowsTheCourse() {
        LiveTestSupport.login(server, "10001");
        live = LiveTestSupport.enter(1L);
        LiveChattingActivity activity = live.get();

        await(() -> ILiveRoomManager.getInstance().isEnterRoom());
        assertEquals("30001", ILiveRoomManager.getInstance().getIMGroupId());
        assertEquals("stu_10001", ChatMemberRegistry.INSTANCE.currentMemberId());
        CusFrameLayout titleBar = activity.findViewById(R.id.cus_layout);
        // The expected title is the courseName read from the backend's data, so the check follows
        // the data rather than a fixed string; init() is called on the title bar to reach its
        // title view.
        assertEquals(Data.str(server.data().find("courses", "id", "1"), "courseName"),
                titleBar.init().getTvTitle().getText().toString());
        LiveVideoView video = activity.findViewById(R.id.video_view);
        assertEquals("第一讲 集合与函数", video.getTvTitle().getText().toString());
    }

    @Test
    public void failedSignatureShowsItsErrorAndOpensNoRoom() {
        // Nobody is logged in: the backend refuses the signature (401), and the app sends the student to Login.
        LiveTestSupport.HostActivity host = LiveTestSupport.host();
        LiveEntry.Companion.enterLive(host, 1L);

        String error = host.getString(R.string.lexue_livechatting_live_error);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.talretix.lexue.login.LoginActivity", next.getComponent().getClassName());
        // A second null shows LoginActivity was the only activity started.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(ChatMemberRegistry.INSTANCE.isReady());
    }

    @Test
    public void chatServiceCleansOldSdkLogs() throws Exception {
        LiveTestSupport.HostActivity host = LiveTestSupport.host();
        shadowOf(LiveTestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "tencent/imsdklogs/com/talretix/lexue");
        // mkdirs returns false when the directory already exists, so isDirectory covers a
        // directory left by an earlier run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File old = new File(dir, "imsdk_20200101.log");
        // Today's log is named with the current date so it counts as recent on any day the test
        // runs, while the old log's date is fixed in the past.
        File today = new File(dir, "ilivesdk_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        File other = new File(dir, "notes.txt");
        // createNewFile returns false for an existing file, so each file must be newly made.
        for (File f : new File[]{old, today, other}) assertTrue(f.createNewFile());

        LiveEntry.Companion.startChatService(host);
        Intent intent = shadowOf(host).getNextStartedService();
        assertNotNull(intent);
        // The service is built from the intent that startChatService sent, then taken through
        // create and startCommand by hand, since Robolectric records started services without
        // running them.
        Robolectric.buildService(LiveChattingService.class, intent).create().startCommand(0, 1);

        // The cleanup runs asynchronously, so the test waits for the old log to go before checking
        // that the other two remain.
        await(() -> !old.exists());
        assertTrue(today.exists());
        assertTrue(other.exists());
    }
}
