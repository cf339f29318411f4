/*
 * Tests UserDataStore's round trip through the content provider and the per-user preferences.
 * Saving twice leaves one row with the latest token, and reading returns the saved fields.
 * Clearing deletes that row and logs the user out. A token missing from preferences is read from
 * the row and written back. The user() helper builds the same user each time, differing only in
 * token.
 */
package com.talretix.lexueui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talretix.lexueui.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * User id 10001 also names the preferences file, 10001_PREFERENCE_USER, that the second test
     * clears.
     */
    private static UserInfo user(String token) {
        UserInfo info = new UserInfo();
        info.setUserId(10001);
        info.setName("张小明");
        info.setPhone("13800000001");
        info.setClassName("高三(1)班");
        info.setToken(token);
        return info;
    }

    @Test
    public void savesReadsBackAndClearsTheUser() {
        assertFalse(UserDataStore.isLoggedIn(context));
        UserDataStore.saveUserInfo(context, user("t-1"));
        // A second save updates the one row.
        UserDataStore.saveUserInfo(context, user("t-2"));

        UserInfo read = UserDataStore.getUserInfo(context);
        assertEquals(10001, read.getUserId());
        assertEquals("张小明", read.getName());
        assertEquals("高三(1)班", read.getClassName());
        assertEquals("t-2", read.getToken());
        // Querying the provider directly counts what is stored, independent of what getUserInfo
        // returns.
        assertEquals(1, context.getContentResolver().query(
                com.talretix.lexueui.content.LexueContentProvider.USER_URI, null, null, null, null).getCount());
        assertTrue(UserDataStore.isLoggedIn(context));

        // clearUserInfo returns the number of rows removed, which is 1 because both saves shared
        // one row.
        assertEquals(1, UserDataStore.clearUserInfo(context));
        assertNull(UserDataStore.getUserInfo(context));
        assertFalse(UserDataStore.isLoggedIn(context));
    }

    @Test
    public void tokenMissingFromPreferencesComesFromTheRow() {
        UserDataStore.saveUserInfo(context, user("t-3"));
        // commit rather than apply, so the clear is written before getCachedToken reads the
        // preferences.
        context.getSharedPreferences("10001_PREFERENCE_USER", Context.MODE_PRIVATE).edit().clear().commit();

        // With the preferences empty, the token can only come from the provider row.
        assertEquals("t-3", UserDataStore.getCachedToken(context));
        // The same call writes the token back under TOKEN in the user's preferences.
        assertEquals("t-3", context.getSharedPreferences("10001_PREFERENCE_USER", Context.MODE_PRIVATE)
                .getString("TOKEN", ""));
    }
}
