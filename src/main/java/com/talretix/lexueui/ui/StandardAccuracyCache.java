/*
 * Holds two pass thresholds, one for examinations and one for course units, in static fields that
 * are backed by shared preferences. fetchStandards loads fresh values from the server, but only
 * for a logged-in user, and writes them both to memory and to preferences. The getters read the
 * in-memory value when it is set. Otherwise they load it once from preferences, and fall back to a
 * built-in default when nothing is stored yet.
 */
package com.talretix.lexueui.ui;

import android.content.Context;

import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.preference.PreferenceStore;
import com.talretix.lexueui.preference.PublicPreferenceName;
import com.talretix.lexueui.vo.StandardAccuracyBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class StandardAccuracyCache {
    /**
     * -1 means "not loaded yet". The first getter call replaces it from preferences, and a
     * successful fetch overwrites it.
     */
    private static int examinationPassCache = -1;
    private static int courseUnitPassCache = -1;

    // Fetches the pass thresholds for a logged-in user and stores them in memory and in preferences.
    public static void fetchStandards(final Context context) {
        // The application context is kept so that the asynchronous callback does not hold on to
        // the caller's context.
        final Context appContext = context.getApplicationContext();
        if (!UserDataStore.isLoggedIn(appContext)) {
            return;
        }
        RxHttpService.get("api/student/standard")
                .setCacheable(false)
                .asClass(StandardAccuracyBean.class)
                .subscribe(new Observer<Result<StandardAccuracyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Result<StandardAccuracyBean> value) {
                        // The response is ignored unless the result, its value and the data are
                        // all present. A partial response changes neither the cache nor the
                        // preferences.
                        if (value != null && value.getValue() != null && value.getValue().getData() != null) {
                            examinationPassCache = value.getValue().getData().getExaminationPass();
                            courseUnitPassCache = value.getValue().getData().getCourseUnitPass();
                            PreferenceStore.forName(appContext, PublicPreferenceName.getInstance()).putInt("TAGEXAMINATIONPASS", value.getValue().getData().getExaminationPass());
                            PreferenceStore.forName(appContext, PublicPreferenceName.getInstance()).putInt("TAGCOURSEUNITPASS", value.getValue().getData().getCourseUnitPass());
                        }
                    }

                    // Errors are dropped, so a failed fetch leaves any earlier cached or stored
                    // thresholds in place.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static int getExaminationPass(final Context context) {
        if (examinationPassCache == -1) {
            // Uses 85 when no value has ever been stored. After that, the field keeps whatever
            // value was read until a fetch replaces it.
            examinationPassCache = PreferenceStore.forName(context, PublicPreferenceName.getInstance()).getInt("TAGEXAMINATIONPASS", 85);
        }
        return examinationPassCache;
    }

    public static int getCourseUnitPass(final Context context) {
        if (courseUnitPassCache == -1) {
            // Uses 80 as the default when the preference has never been written.
            courseUnitPassCache = PreferenceStore.forName(context, PublicPreferenceName.getInstance()).getInt("TAGCOURSEUNITPASS", 80);
        }
        return courseUnitPassCache;
    }
}
