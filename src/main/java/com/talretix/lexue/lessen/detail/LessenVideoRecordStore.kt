/*
 * Reads and writes one Long per course for the current user under lastLearnVideoKey, the same key
 * LessenVideoFragment.playVideo fills with the last played video's id. An absent value reads as
 * -1.
 */
package com.talretix.lexue.lessen.detail

import android.content.Context
import com.talretix.lexueui.preference.LessenPreferenceName
import com.talretix.lexueui.preference.PreferenceStore

class LessenVideoRecordStore {
    companion object {
        fun getRecordPosition(context: Context, id: Long) =
                PreferenceStore.forCurrentUser(context).getLong(LessenPreferenceName.lastLearnVideoKey(id), -1)

        fun saveRecordPosition(context: Context, id: Long, position: Long, title: String?) {
            // Kept under the course's last-learned-video key, the one the intro screen reads too.
            PreferenceStore.forCurrentUser(context).putLong(LessenPreferenceName.lastLearnVideoKey(id), position)
        }
    }
}
