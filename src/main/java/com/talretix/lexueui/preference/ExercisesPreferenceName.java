/*
 * Names the preference file for exercise data, which PreferenceStore.forExercises opens per user.
 */
package com.talretix.lexueui.preference;

public class ExercisesPreferenceName implements PreferenceName {

	@Override
	public String getPreferenceName() {
		return "PREFERENCE_EXERCISES";
	}
}
