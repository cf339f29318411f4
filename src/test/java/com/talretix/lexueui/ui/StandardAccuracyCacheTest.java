/*
 * Tests StandardAccuracyCache.fetchStandards with and without a usable token. Without one, the
 * default pass marks 85 and 80 stay in place. With a valid login, the backend's marks are fetched
 * and stored, so the getters and the public_lexue_pub preferences both return them. The marks live
 * in static fields shared across tests, so setUp resets both fields by reflection before every
 * test. The first test logs a student in through the shared AppTests server.
 */
package com.talretix.lexueui.ui;

import static com.talretix.lexueui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talretix.backend.BackendServer;
import com.talretix.lexue.AppTests;
import com.talretix.lexueui.model.UserInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StandardAccuracyCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer server = AppTests.server();

    @Before
    public void setUp() throws Exception {
        // The pass marks are kept in static fields: start from "not loaded".
        for (String name : new String[]{"examinationPassCache", "courseUnitPassCache"}) {
            Field field = StandardAccuracyCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // setInt with a null target works because both fields are static; it would throw if
            // either were not an int.
            field.setInt(null, -1);
        }
    }

    @Test
    public void defaultsStandWhileLoggedOutThenTheStandInsMarksAreStored() throws Exception {
        StandardAccuracyCache.fetchStandards(context);
        // The fixed sleep and looper idle give any background request and posted callback time to
        // run, so the defaults are checked after the fetch has had its effect.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(85, StandardAccuracyCache.getExaminationPass(context));
        assertEquals(80, StandardAccuracyCache.getCourseUnitPass(context));

        UserInfo user = new UserInfo();
        user.setUserId(10001);
        // The token comes from the server's own login of student 10001, so the backend accepts it
        // on the next fetch.
        user.setToken(server.state().login(server.data().find("students", "userid", "10001")));
        UserDataStore.saveUserInfo(context, user);
        StandardAccuracyCache.fetchStandards(context);

        // The examination mark moves from 85 to 90 only once the server's answer is stored; the
        // course-unit mark and the preference are read after that.
        until(() -> StandardAccuracyCache.getExaminationPass(context) == 90);
        assertEquals(75, StandardAccuracyCache.getCourseUnitPass(context));
        // The preference check shows the mark is persisted, not only held in the static field.
        assertEquals(90, context.getSharedPreferences("public_lexue_pub", Context.MODE_PRIVATE)
                .getInt("TAGEXAMINATIONPASS", 0));
    }

    @Test
    public void aRefusedTokenKeepsTheDefaults() throws Exception {
        UserInfo user = new UserInfo();
        // A token the server does not know, with no user id set, must leave both getters at their
        // defaults; the wait here is longer than in the first test.
        user.setToken("expired");
        UserDataStore.saveUserInfo(context, user);
        StandardAccuracyCache.fetchStandards(context);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertEquals(85, StandardAccuracyCache.getExaminationPass(context));
        assertEquals(80, StandardAccuracyCache.getCourseUnitPass(context));
    }
}
