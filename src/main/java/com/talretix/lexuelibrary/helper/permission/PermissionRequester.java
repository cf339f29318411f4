/*
 * request() returns an Observable that does its work each time it is subscribed, not when
 * request() is called. Each subscription checks every permission. If all of them are granted, or
 * the API level is below 23, it emits at once. Otherwise it adds a RequestFragment that carries
 * the permissions and the emitter; the fragment asks the system in onCreate, then removes itself,
 * emits the combined result in onRequestPermissionsResult and completes.
 */
package com.talretix.lexuelibrary.helper.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Checks and asks for runtime permissions of one activity. request() emits once, true when all of
 * them are granted, then completes.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    private final Activity activity;

    PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With no permissions given, granted stays true, so true is emitted without asking.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean granted = true;
                for (String permission : permissions) {
                    // Every permission is checked; any single denied permission makes the result
                    // false.
                    granted &= isGranted(permission);
                }
                // Before Android 6 permissions are granted at install time.
                if (granted || Build.VERSION.SDK_INT < 23) {
                    emitter.onNext(granted);
                    emitter.onComplete();
                    return;
                }
                // A window-less fragment asks the system and receives the answer.
                RequestFragment fragment = new RequestFragment();
                fragment.permissions = permissions;
                fragment.emitter = emitter;
                FragmentManager manager = activity.getFragmentManager();
                // commitAllowingStateLoss lets the fragment be added even after the activity saved
                // its state; every request uses the same tag.
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        });
    }

    public static class RequestFragment extends Fragment {
        /**
         * Plain fields rather than fragment arguments, so both are null after the system recreates
         * the fragment, which onCreate tests.
         */
        String[] permissions;
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a caller: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is fixed at 1 and is not checked when the result comes back.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // An empty result array counts as not granted; otherwise every entry has to be
            // PERMISSION_GRANTED.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment is removed before the emitter is told, so a subscriber that reacts to
            // the result finds it already gone.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}
