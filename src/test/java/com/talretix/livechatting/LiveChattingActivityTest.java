/*
 * Tests LiveChattingActivity end to end through LiveTestSupport. Each test logs a student in on
 * the backend, enters a course's room, and waits with await while messages, system notices and
 * member data arrive through the LiveCloud hooks and LiveChattingViewModel. The chat is read from
 * the ChattingAdapter's item list. The tests cover loading history and sending, the idle-stream
 * status, history kept between entries, and bans set at login or by teacher notices. They also
 * cover announcements, the member list, and closing on a kick or a deleted group. tearDown
 * destroys any entered activity before stopping LiveTestSupport.
 */
package com.talretix.livechatting;

import static com.talretix.livechatting.LiveTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.backend.BackendServer;
import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexuelibrary.base.State;
import com.talretix.lexueui.vo.livechatting.LiveMemberListBean;
import com.talretix.livechatting.chatting.ChatMessage;
import com.talretix.livechatting.chatting.ChattingAdapter;
import com.talretix.livechatting.chatting.MessageType;
import com.tencent.LiveCloud;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveChattingActivityTest {
    /**
     * Custom payload with messageType 13, which the chat shows as an Announcement, as checked
     * below; its id 1 is the key later looked for in the read set.
     */
    private static final String ANNOUNCEMENT = "{\"messageType\":13,\"messageContent\":"
            + "{\"id\":1,\"title\":\"上课须知\",\"content\":\"请提前五分钟进入直播间，准备好课本。\"}}";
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

    /**
     * Keeps the controller in the field so tearDown can destroy it, and so a test can destroy it
     * and enter again.
     */
    private LiveChattingActivity enter(String userid, long courseId) {
        LiveTestSupport.login(server, userid);
        live = LiveTestSupport.enter(courseId);
        return live.get();
    }

    private static List<ChatMessage> chat(LiveChattingActivity activity) {
        // Reads the chat through the RecyclerView's adapter cast to ChattingAdapter, so tests see
        // the messages as the screen holds them.
        return ((ChattingAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getItems();
    }

    private static void send(LiveChattingActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_msg)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void chatLoadsHistorySendsTypedTextAndNotEmptyText() {
        LiveChattingActivity activity = enter("10001", 1L);
        List<ChatMessage> chat = chat(activity);
        // Room 1's history holds three messages, the last an announcement.
        await(() -> chat.size() == 3);
        assertEquals("同学们好", chat.get(0).getText());
        assertEquals("王小红", chat.get(1).getNickName());
        assertEquals(MessageType.Announcement, chat.get(2).getType());

        send(activity, "");
        await(() -> true);
        // Sending empty text must add nothing.
        assertEquals(3, chat.size());

        send(activity, "老师，我听懂了");
        await(() -> chat.size() == 4);
        ChatMessage mine = chat.get(3);
        assertTrue(mine.isSelf());
        assertEquals("老师，我听懂了", mine.getText());
        assertEquals("张小明", mine.getNickName());
        // The input box is emptied after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_msg)).getText().toString());
    }

    @Test
    public void aRoomWhoseStreamHasNotStartedSaysSo() {
        LiveChattingActivity activity = enter("10001", 2L);
        // Room 2's stream has not started, so the idle status shows; it is checked right after
        // entry, with no wait.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_status_idle).getVisibility());
    }

    @Test
    public void whatWasSaidInTheRoomIsInItsHistoryOnTheNextEntry() {
        List<ChatMessage> chat = chat(enter("10001", 1L));
        await(() -> chat.size() == 3);
        send(live.get(), "老师，我听懂了");
        // Injects a teacher's text into IM group 30001, which LiveEntryTest shows belongs to room
        // 1, from member tch_2001.
        LiveCloud.pushText("30001", "tch_2001", "李老师", "很好");
        await(() -> chat.size() == 5);
        // Destroying leaves the room; the next entry must get both new messages back from history,
        // with the student's own still marked as self.
        live.destroy();

        List<ChatMessage> again = chat(enter("10001", 1L));
        await(() -> again.size() == 5);
        assertEquals("老师，我听懂了", again.get(3).getText());
        assertTrue(again.get(3).isSelf());
        assertEquals("很好", again.get(4).getText());
        assertEquals("李老师", again.get(4).getNickName());
    }

    @Test
    public void bannedStudentCannotSend() {
        LiveChattingActivity activity = enter("10002", 1L);
        LiveChattingViewModel viewModel = ViewModelProviders.of(activity).get(LiveChattingViewModel.class);
        List<ChatMessage> chat = chat(activity);
        // Student 10002 is banned from the start, so the ban LiveData must read true before
        // sending.
        await(() -> chat.size() == 3 && Boolean.TRUE.equals(viewModel.getBanStatusLiveData().getValue()));
        send(activity, "我也来说一句");
        // A banned send shows the ban toast, and the chat size stays at 3.
        await(() -> activity.getString(R.string.lexue_livechatting_chatting_ban).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, chat.size());
    }

    @Test
    public void theTeachersBanStopsSendingUntilItIsLifted() {
        LiveChattingActivity activity = enter("10001", 1L);
        LiveChattingViewModel viewModel = ViewModelProviders.of(activity).get(LiveChattingViewModel.class);
        List<ChatMessage> chat = chat(activity);
        await(() -> chat.size() == 3 && Boolean.FALSE.equals(viewModel.getBanStatusLiveData().getValue()));
        // A custom system notice with messageType 6 and banStatus 1 for stu_10001 bans this
        // student while the screen is open.
        LiveCloud.pushSystem("30001", TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO,
                "{\"messageType\":6,\"messageContent\":{\"memberId\":\"stu_10001\",\"banStatus\":1}}");
        await(() -> true);
        send(activity, "老师好");
        await(() -> activity.getString(R.string.lexue_livechatting_chatting_ban).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, chat.size());

        // messageType 12 with banStatus 0 lifts the ban; the same text then goes through and
        // becomes the fourth message.
        LiveCloud.pushSystem("30001", TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO,
                "{\"messageType\":12,\"messageContent\":{\"memberId\":\"stu_10001\",\"banStatus\":0}}");
        await(() -> true);
        send(activity, "老师好");
        await(() -> chat.size() == 4);
        assertEquals("老师好", chat.get(3).getText());
    }

    @Test
    public void announcementShowsAndReadingIsReported() {
        LiveChattingActivity activity = enter("10001", 1L);
        // A concurrent set, since it is filled on the server side while the test polls it.
        Set<String> read = server.state().slot("10001", "live.readNotices", ConcurrentHashMap::newKeySet);
        // The room's unread notice opens at once.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("上课须知", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Showing the notice alone does not report it read.
        assertFalse(read.contains("1"));

        // The teacher pushes it again: it goes into the chat, and behind the announcement icon.
        List<ChatMessage> chat = chat(activity);
        await(() -> chat.size() == 3);
        LiveCloud.pushCustom("30001", "tch_2001", ANNOUNCEMENT);
        await(() -> chat.size() == 4 && chat.get(3).getType() == MessageType.Announcement);
        assertEquals("上课须知", chat.get(3).getAnnouncement().getTitle());
        // The re-pushed announcement also makes the announcement icon visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_announcement).getVisibility());

        // Confirming the notice reports it read.
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The read report arrives asynchronously, so the test waits for id 1 in the server's set.
        await(() -> read.contains("1"));
    }

    @Test
    public void memberListListsTheRoomsMembers() {
        LiveChattingActivity activity = enter("10001", 1L);
        LiveChattingViewModel viewModel = ViewModelProviders.of(activity).get(LiveChattingViewModel.class);
        // The LiveData holds a ResponseResource and is null until first set, so both null and the
        // state are checked.
        await(() -> viewModel.getMemberListLiveData().getValue() != null
                && viewModel.getMemberListLiveData().getValue().getState() == State.SUCCESS);
        ResponseResource<LiveMemberListBean> members = viewModel.getMemberListLiveData().getValue();
        assertEquals(4, members.getResp().getData().getList().size());
        // The status text counts the four listed members.
        assertEquals("4人在线", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(viewModel.isTeacher("tch_2001"));
        assertTrue(viewModel.isHeadTeacher("tch_2002"));
        assertEquals("王小红", viewModel.getMember("stu_10002").getNickName());
    }

    @Test
    public void forcedOfflineClosesTheLiveScreen() {
        LiveChattingActivity activity = enter("10001", 1L);
        // Forcing the member offline must make the activity finish itself, without any dialog.
        LiveCloud.kick("stu_10001");
        await(activity::isFinishing);
    }

    @Test
    public void deletedGroupClosesTheLiveScreen() {
        LiveChattingActivity activity = enter("10001", 2L);
        // Waits until room 2's group 30002 is joined, so the delete notice reaches the group the
        // activity is in.
        await(() -> "30002".equals(ILiveRoomManager.getInstance().getIMGroupId()));
        LiveCloud.pushSystem("30002", TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, null);
        String message = activity.getString(R.string.lexue_livechatting_live_group_delete_error);
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_content);
            return content != null && message.equals(content.getText().toString());
        });
        // The activity finishes only once the dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
