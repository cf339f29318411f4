/*
 * Provides two static hooks, one taking an Application and one a Context, whose bodies contain no
 * statements.
 */
package com.talretix.lexuelibrary.utils;

import android.app.Application;
import android.content.Context;

public class AppInitializer {

    public static void initApplication(final Application application) {
    }

    public static void initContext(final Context context) {

    }

}
