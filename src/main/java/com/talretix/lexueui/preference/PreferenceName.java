/*
 * Supplies the base name from which PreferenceStore builds a SharedPreferences file name.
 */
package com.talretix.lexueui.preference;

public interface PreferenceName {

	String getPreferenceName();
}
