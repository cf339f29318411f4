package com.talretix.lexueexercises.exercises

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.q

class ExercisesPagerAdapter(val fragments: List<ExercisesFragment2>, fm: FragmentManager) : q(fm) {

    override fun a(position: Int): Fragment {
        // Page order follows the fragments list; a position outside it throws
        // IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun b(): Int {
        return fragments.size
    }
}
