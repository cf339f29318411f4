package com.talretix.livechatting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexueui.BaseLoadingActivity;
import com.talretix.lexueui.ui.UserDataStore;
import com.talretix.livechatting.chatting.ChatMemberRegistry;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the live tests share: the app's backend stand-in, a logged-in student, entering a room. */
final class LiveTestSupport {
    /** A screen of the app that opens a live class (as its course lists and timetable do). */
    public static class HostActivity extends BaseLoadingActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.lexue_livechatting_fragment_chatting;
        }

        @Override
        protected void initView(Bundle savedInstanceState) {
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static BackendServer start() {
        return AppTests.server();
    }

    static void login(BackendServer server, String userid) {
        AppTests.storeUser(Data.str(server.data().student("userid", userid), "phone"), null);
    }

    static void stop() {
        ChatMemberRegistry.INSTANCE.clear();
        UserDataStore.clearUserInfo(app());
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time (the backend answers on its threads). */
    static void await(BooleanSupplier condition) {
        boolean met = false;
        for (int i = 0; i < 1000 && !(met = condition.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(10_000_000L);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", met);
    }

    static HostActivity host() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Enters the course's live class from a screen of the app and opens the live screen it starts. */
    static ActivityController<LiveChattingActivity> enter(long courseId) {
        HostActivity host = host();
        LiveEntry.Companion.enterLive(host, courseId);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        ActivityController<LiveChattingActivity> live = Robolectric.buildActivity(LiveChattingActivity.class, started[0]).setup();
        ShadowLooper.idleMainLooper();
        return live;
    }
}
