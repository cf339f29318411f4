/*
 * Names the per-user profile preference file and the key under which the token is kept.
 */
package com.talretix.lexueui.preference;

public class UserPreferenceName implements PreferenceName {

	@Override
	public String getPreferenceName() {
		return "PREFERENCE_USER";
	}

	public static String getTokenKey() {
		return "TOKEN";
	}
}
