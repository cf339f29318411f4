/*
 * Serves a fixed list of exercise fragments to a view pager: page N is the fragment at index N,
 * and the page count is the list size.
 */
package com.talretix.lexueexercises.exercises

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class ExercisesPagerAdapter(val fragments: List<ExercisesFragment2>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
