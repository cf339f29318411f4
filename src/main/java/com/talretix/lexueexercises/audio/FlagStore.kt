/*
 * Holds three process-wide staleness flags for wrong-topic data, all false at start, and resetAll
 * marks every one stale at once.
 */
package com.talretix.lexueexercises.audio

class FlagStore {

    companion object ExerciseStatistics {
        var wrongTopicListStale: Boolean = false
        var wrongTopicHistoryStale: Boolean = false
        var wrongTopicCategoryStale: Boolean = false


        fun resetAll() {
            wrongTopicListStale = true
            wrongTopicHistoryStale = true
            wrongTopicCategoryStale = true
        }
    }
}
