package com.talretix.lexueexercises;

import android.view.View;
import android.view.ViewGroup;

import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexueexercises.exercises.ExerciseApi;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.ui.UserDataStore;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's backend stand-in with student 10001 logged in, reached through the app's own HTTP client. */
public final class ExercisesTestEnv {
    public final BackendServer server;

    public ExercisesTestEnv() {
        server = AppTests.server();
        AppTests.storeUser(Data.str(server.data().student("userid", "10001"), "phone"), null);
    }

    /**
     * Through the app's model: set 1001 answered with q1 right, q2 wrong, q3 right, q4 wrong and the
     * essay left out, then committed (accuracy 50).
     */
    public void commitHalfRight() {
        ExerciseApi api = new ExerciseApi();
        Object[][] answers = {{1L, "optionAnswer", Arrays.asList(102L)}, {2L, "optionAnswer", Arrays.asList(201L)},
                {3L, "fillAnswer", Arrays.asList("斜率", "截距")}, {4L, "optionAnswer", Arrays.asList(402L)}};
        for (Object[] answer : answers) {
            Map<String, Object> params = new HashMap<>();
            params.put((String) answer[1], answer[2]);
            params.put("examinationId", 1001L);
            params.put("courseUnitId", 501L);
            params.put("questionId", answer[0]);
            value(api.fetchAnswers(params));
        }
        value(api.saveProgress(1001L, 501L, 95L));
    }

    public void stop() {
        UserDataStore.clearUserInfo(RuntimeEnvironment.getApplication());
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

    public static <T> T value(Observable<Result<T>> request) {
        return MainThreadWait.await(request).assertComplete().values().get(0).getValue();
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
