/*
 * Click listener that starts the mix exercise of the fragment it was built with.
 */
package com.talretix.lexueexercises.exercises

import android.view.View

internal class MixFragmentClickListener(private val fragment: ExercisesFragment2) : View.OnClickListener {

  override fun onClick(v: View?) {
    fragment.startMixExercise()
  }

}
