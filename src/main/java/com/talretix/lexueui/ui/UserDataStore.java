/*
 * Stores the logged-in user in a content provider table and keeps the user's token in a per-user
 * preference. getCachedToken reads the preference first. If the preference is empty, it falls back
 * to the stored user row and copies that row's token back into the preference. saveUserInfo and
 * clearUserInfo keep the table and the preference in step, and isLoggedIn is true exactly when a
 * non-empty token can be found by either route.
 */
package com.talretix.lexueui.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talretix.lexueui.content.LexueContentProvider;
import com.talretix.lexueui.model.UserInfo;
import com.talretix.lexueui.preference.PreferenceStore;
import com.talretix.lexueui.preference.UserPreferenceName;

public class UserDataStore {
    public static UserInfo getUserInfo(Context context) {
        // Returns null when the query returns no cursor, and also when the table has no rows.
        Cursor cursor = context.getContentResolver().query(LexueContentProvider.USER_URI, null, null, null, null);
        if (cursor == null)
            return null;

        UserInfo userInfo = null;
        // Only the first row is read, because the store treats the table as holding a single user.
        if (cursor.moveToNext()) {
            userInfo = new UserInfo();
            // Columns are read by position. Column 0 is the _id used by saveUserInfo, and the
            // fields follow from index 1 to index 8, so any change to the column order must be
            // matched here.
            userInfo.setUserId(cursor.getLong(1));
            userInfo.setName(cursor.getString(2));
            userInfo.setPhone(cursor.getString(3));
            userInfo.setPhoto(cursor.getString(4));
            userInfo.setClassName(cursor.getString(5));
            userInfo.setCounsellorName(cursor.getString(6));
            userInfo.setToken(cursor.getString(7));
            userInfo.setInfo(cursor.getString(8));
        }
        cursor.close();
        return userInfo;
    }

    // Updates the existing user row if there is one, otherwise inserts it, then caches the token.
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(LexueContentProvider.USER_URI, null, null, null, null);
        ContentValues values = userInfo.toContentValues();
        if (cursor != null && cursor.moveToNext()) {
            // Updates the row whose _id matches the first row found, so saving again changes that
            // row instead of adding a second one.
            cr.update(LexueContentProvider.USER_URI, values, "_id=?", new String[]{String.valueOf(cursor.getInt(0))});
        } else {
            cr.insert(LexueContentProvider.USER_URI, values);
        }
        if (cursor != null)
            cursor.close();
        // The token goes into the preference even when the insert or update writes nothing, so
        // later reads of the token do not need to query the table.
        PreferenceStore.forCurrentUser(context).putString(UserPreferenceName.getTokenKey(), userInfo.getToken());
    }

    public static int clearUserInfo(Context context) {
        int ret = context.getContentResolver().delete(LexueContentProvider.USER_URI, null, null);
        // Sets the token to empty as well as deleting the rows, so isLoggedIn becomes false.
        // Returns the number of rows deleted.
        PreferenceStore.forCurrentUser(context).putString(UserPreferenceName.getTokenKey(), "");
        return ret;
    }

    // Falls back to the stored user row when the preference has no token.
    public static String getCachedToken(Context context) {
        String token = PreferenceStore.forCurrentUser(context).getString(UserPreferenceName.getTokenKey(), "");
        if (TextUtils.isEmpty(token)) {
            final UserInfo userInfo = getUserInfo(context);
            // The token is copied back into the preference only when the row's token is non-empty.
            // Otherwise the method keeps returning an empty string.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                token = userInfo.getToken();
                PreferenceStore.forCurrentUser(context).putString(UserPreferenceName.getTokenKey(), userInfo.getToken());
            }
        }
        return token;
    }

    public static boolean isLoggedIn(Context context) {
        // Each call may run a provider query when the preference is empty, so calling this often
        // while logged out repeats that lookup every time.
        return !TextUtils.isEmpty(getCachedToken(context));
    }
}
