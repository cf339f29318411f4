/*
 * Callback with a single no-argument method, used to signal that exercise state has changed.
 */
package com.talretix.lexueexercises;

public interface ExercisesChangeListener {
    void notifyChanged();
}
