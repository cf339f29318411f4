package com.talretix.lexue.lessen.detail

import android.content.Context
import com.talretix.lexueui.preference.PreferenceStore

class LessenVideoRecordStore {
    companion object {
        /**
         * Returns -1 when no position has been saved for this id.
         */
        fun getRecordPosition(context: Context, id: Long) =
                PreferenceStore.forCurrentUser(context).getLong("video_record_$id", -1)

        fun saveRecordPosition(context: Context, id: Long, position: Long, title: String?) {
            // Positions are stored per id under the video_record_ key prefix.
            PreferenceStore.forCurrentUser(context).putLong2("video_record_$id", position)
        }
    }
}
