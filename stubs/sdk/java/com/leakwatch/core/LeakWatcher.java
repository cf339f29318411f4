// Stand-in for the "LeakWatcher" memory-leak watcher SDK (com.leakwatch.core), which no registry
// serves: the two members App calls. install() watches destroyed activities through weak
// references and logs those still reachable some seconds after onDestroy; the analysis process
// is the app's process named "<package>:leakwatch".
package com.leakwatch.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public final class LeakWatcher {
    private static final long CHECK_DELAY_MS = 5000;

    public static boolean isInAnalyzerProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return (context.getPackageName() + ":leakwatch").equals(info.processName);
            }
        }
        return false;
    }

    public static void install(Application application) {
        final Handler handler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                final WeakReference<Activity> ref = new WeakReference<>(activity);
                final String name = activity.getClass().getName();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ref.get() != null) {
                            Log.w("LeakWatcher", "still reachable after onDestroy: " + name);
                        }
                    }
                }, CHECK_DELAY_MS);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
