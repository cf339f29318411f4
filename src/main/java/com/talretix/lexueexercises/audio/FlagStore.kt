package com.talretix.lexueexercises.audio

class FlagStore {

    /**
     * These flags are shared by the whole process. resetAll sets all three to true, not back to
     * their initial false.
     */
    companion object ExerciseStatistics {
        var flagOne: Boolean = false
        var flagTwo: Boolean = false
        var flagThree: Boolean = false


        fun resetAll() {
            flagOne = true
            flagTwo = true
            flagThree = true
        }
    }
}
