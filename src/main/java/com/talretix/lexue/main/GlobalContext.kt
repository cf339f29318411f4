/*
 * Holds the application context in a static slot so code without its own Context can reach it.
 */
package com.talretix.lexue.main

import android.annotation.SuppressLint
import android.content.Context

class GlobalContext {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var globalContext: Context? = null

        @JvmStatic
        fun getApplicationContext(): Context? {
            return globalContext
        }

        @JvmStatic
        fun init(app: Context) {
            // Stores the application context instead of the one passed in, so no Activity is held;
            // getApplicationContext returns null until this runs.
            globalContext = app.applicationContext
        }
    }
}
