/*
 * Opens the analysis screen at the tapped grid cell's position, carrying the examination and
 * course unit ids that bindResult supplies when it builds the question grid.
 */
package com.talretix.lexueexercises.exercisesresult

import android.view.View
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisActivity

class QuestionClickListener(
    private val activity: ExercisesResultActivity,
    private val examinationId: Long,
    private val courseUnitId: Long
) :
    MenuGrid.MenuItemClickListener {
    override fun onItemClick(v: View, position: Int) {
        ExercisesAnalysisActivity.startAt(activity, examinationId, courseUnitId, position)
    }
}
