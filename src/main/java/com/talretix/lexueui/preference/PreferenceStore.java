/*
 * Wraps one or two SharedPreferences files named from a PreferenceName. Public stores use public_
 * plus the name. Per-user stores use the current user's id and phone as two prefixes: every write
 * goes to both files, while reads come only from the id-named file. Each factory call reads the
 * user at that moment, so a store made before login keeps the old names.
 */
package com.talretix.lexueui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talretix.lexueui.model.UserInfo;
import com.talretix.lexueui.ui.UserDataStore;

public class PreferenceStore {

	SharedPreferences primaryPrefs;
	SharedPreferences secondaryPrefs;

	PreferenceStore(Context context, PreferenceName prefName, boolean userized) {

		String primaryPrefsName;
		String secondaryPrefsName;

		if (userized) {
			UserInfo userInfo = UserDataStore.getUserInfo(context);
			// With no stored user, the id is -1 and the phone a fixed text, so all writes made
			// then share those two files.
			long userId = -1L;
			String phone = "123";
			if (userInfo != null) {
				userId = userInfo.getUserId();
				phone = userInfo.getPhone();
			}

			// For user id 42 with phone p, forCurrentUser opens 42_PREFERENCE_USER and
			// p_PREFERENCE_USER. A null phone becomes null_ in the name.
			primaryPrefsName = String.format("%s_%s",
					String.valueOf(userId), prefName.getPreferenceName());

			secondaryPrefsName = String.format("%s_%s",
					phone, prefName.getPreferenceName());
		} else {
			primaryPrefsName = String.format("public_%s",
					prefName.getPreferenceName());

			secondaryPrefsName = String.format("public_%s",
					prefName.getPreferenceName());
		}

		primaryPrefs = context.getSharedPreferences(primaryPrefsName, Context.MODE_PRIVATE);

		// When the two names are equal, as they always are for public stores, secondaryPrefs stays
		// null and writes go to one file only.
		if (!TextUtils.equals(primaryPrefsName, secondaryPrefsName)) {
			secondaryPrefs = context.getSharedPreferences(secondaryPrefsName, Context.MODE_PRIVATE);
		}
	}

	private SharedPreferences.Editor getPrimaryEditor() {
		return primaryPrefs.edit();
	}

	private SharedPreferences.Editor getSecondaryEditor() {
		return secondaryPrefs.edit();
	}

	public static PreferenceStore forName(Context context, PreferenceName prefName) {
		return new PreferenceStore(context, prefName, false);
	}

	public static PreferenceStore forCurrentUser(Context context) {
		return new PreferenceStore(context, new UserPreferenceName(), true);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the primary value is stored before the secondary copy is
		// written in a separate commit.
		getPrimaryEditor().putString(key, value).commit();
		if (secondaryPrefs != null) {
			getSecondaryEditor().putString(key, value).commit();
		}
	}

	public String getString(String key, String defValue) {
		return primaryPrefs.getString(key, defValue);
	}

	public static PreferenceStore forLessen(Context context) {
		return new PreferenceStore(context, new LessenPreferenceName(), true);
	}

	public static PreferenceStore forExercises(Context context) {
		return new PreferenceStore(context, new ExercisesPreferenceName(), true);
	}

	public void putInt(String key, int value) {
		getPrimaryEditor().putInt(key, value).commit();
		if (secondaryPrefs != null) {
			getSecondaryEditor().putInt(key, value).commit();
		}
	}

	public void putLong(String key, long value) {
		getPrimaryEditor().putLong(key, value).commit();
		if (secondaryPrefs != null) {
			getSecondaryEditor().putLong(key, value).commit();
		}
	}

	public void putBoolean(String key, boolean value) {
		getPrimaryEditor().putBoolean(key, value).commit();
		if (secondaryPrefs != null) {
			getSecondaryEditor().putBoolean(key, value).commit();
		}
	}

	public int getInt(String key, int defValue) {
		return primaryPrefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return primaryPrefs.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return primaryPrefs.getBoolean(key, defValue);
	}
}
