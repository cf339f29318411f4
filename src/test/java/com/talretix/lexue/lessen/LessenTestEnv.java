package com.talretix.lexue.lessen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongAnswers;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueui.ui.UserDataStore;
import com.talretix.livechatting.chatting.ChatMemberRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's backend stand-in with student 10001 logged in, reached through the app's own HTTP client. */
public final class LessenTestEnv {
    /** A screen hosting one tab fragment, as LexueActivity does. */
    public static class Host extends AppCompatActivity {
        private int containerId;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            containerId = View.generateViewId();
            container.setId(containerId);
            setContentView(container);
        }

        public <F extends Fragment> F show(F fragment) {
            getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
            return fragment;
        }
    }

    public final BackendServer server = AppTests.server();

    public LessenTestEnv() {
        AppTests.storeUser(Data.str(server.data().student("userid", "10001"), "phone"), null);
    }

    public void stop() {
        ChatMemberRegistry.INSTANCE.clear();
        UserDataStore.clearUserInfo(RuntimeEnvironment.getApplication());
    }

    public static Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** Reports, as the player does, that the student has learned the video up to that second. */
    public static void learn(long videoId, long seconds) {
        MainThreadWait.await(RxHttpService.post("api/student/video/progress")
                .addBodyParam("videoResourceId", videoId)
                .addBodyParam("videoNoniusTime", seconds)
                .asClass(BaseBean.class)).assertComplete();
    }

    /** Unit 501 finished as the student would: both its videos learned and its three quizzes answered right. */
    public static void finishUnit501() {
        learn(7001, 300);
        learn(7002, 420);
        WrongAnswers.commit(1001, 501, 1, new long[]{102}, 2, new long[]{201, 203}, 3, new String[]{"斜率", "截距"}, 4, new long[]{401});
        WrongAnswers.commit(1002, 501, 1, new long[]{102}, 4, new long[]{401});
        WrongAnswers.commit(1003, 501, 3, new String[]{"斜率", "纵截距"}, 1, new long[]{102});
    }
}
