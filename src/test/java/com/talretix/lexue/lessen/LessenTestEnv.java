package com.talretix.lexue.lessen;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.main.GlobalContext;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueui.UiTestSupport;
import com.talretix.lexueui.model.UserInfo;
import com.talretix.lexueui.ui.UserDataStore;
import com.talretix.livechatting.chatting.ChatMemberRegistry;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The backend stand-in with student 10001 logged in, the app's HTTP client and Fresco, as the app starts them. */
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

    public final BackendServer server = BackendServer.start(0);

    public LessenTestEnv() {
        Application app = RuntimeEnvironment.getApplication();
        UiTestSupport.initFresco(app);
        GlobalContext.init(app);
        JsonObject student = server.data().student("userid", "10001");
        UserInfo info = new UserInfo();
        info.setName(Data.str(student, "name"));
        info.setToken(server.state().login(student));
        UserDataStore.saveUserInfo(app, info);
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", info.getToken()).build()))
                .build();
        RxHttpService.init(app, server.baseUrl(), okHttp, null, null, null);
    }

    public void stop() {
        ChatMemberRegistry.INSTANCE.clear();
        UserDataStore.clearUserInfo(RuntimeEnvironment.getApplication());
        server.stop();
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

    /** The bean of a request's answer. */
    public static <T> T value(io.reactivex.Observable<com.talretix.lexuelibrary.net.rxhttp.Result<T>> request) {
        return MainThreadWait.await(request).assertComplete().values().get(0).getValue();
    }

    /** Runs the main looper, its clock going along, until the condition holds (15 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
