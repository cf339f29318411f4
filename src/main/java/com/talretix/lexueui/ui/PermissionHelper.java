/*
 * Asks for storage and camera permission when needed and then opens the multi-image picker, from
 * either an Activity or a support Fragment. It also reads the picked results back out of the
 * returned Intent. Callers start a pick with a request code, then in onActivityResult check that
 * code with isActivityResultOk or checkActivityResult, and read the result with getStringList or
 * getUriList. pickImage and isActivityResultOk share the fixed request code 1807, so they pair up.
 * If a caller uses a custom code, it must pass the same code to checkActivityResult.
 */
package com.talretix.lexueui.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.helper.permission.PermissionRequester;
import com.talretix.lexuelibrary.utils.MatisseHelper;
import com.talretix.lexuelibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class PermissionHelper {
    /**
     * A null Intent, for example when the user cancels the pick, yields a new empty list instead
     * of null, so callers can iterate over the result without a null check.
     */
    public static List<String> getStringList(Intent data) {
        if (data == null)
            return new ArrayList<>();
        return MatisseHelper.getSelectedPaths(data);
    }

    // Opens the picker directly when storage and camera are granted, otherwise asks for them first.
    public static void pickImageWithPermission(final int maxNumber, final Activity activity, final int requestCode) {
        // A maxNumber of zero or less returns at once, with no dialog and no picker.
        if (maxNumber <= 0) {
            return;
        }
        // The fully qualified name is needed because this class is also called PermissionHelper,
        // which would hide the library class of the same name.
        final PermissionRequester permissionChecker = com.talretix.lexuelibrary.helper.permission.PermissionHelper.getInstance().with(activity);
        if (!permissionChecker.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !permissionChecker.isGranted(Manifest.permission.CAMERA)
                ) {
            // Both permissions must already be granted to skip this explanation dialog. If either
            // one is missing, the dialog is shown before any system request is made.
            DialogHelper.showDialog(activity, 1, activity.getString(R.string.tips),
                    activity.getString(R.string.request_permission_gallery), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request runs only after the user taps the first button. The
                            // Consumer then receives a single Boolean for both permissions
                            // together.
                            permissionChecker.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean isGranted) {
                                            if (!isGranted) {
                                                ToastUtils.showToast(activity, R.string.request_permission_gallery_failed);
                                            } else {
                                                MatisseHelper.openPicker(activity, maxNumber, requestCode);
                                            }
                                        }
                                    });
                        }
                    }, "", new View.OnClickListener() {
                        // This listener has an empty body. Choosing the second button makes no
                        // request and never opens the picker.
                        @Override
                        public void onClick(View v) {

                        }
                    });
        } else {
            MatisseHelper.openPicker(activity, maxNumber, requestCode);
        }
    }

    public static void pickImage(final int maxNumber, final Fragment fragment){
        // Uses the fixed request code 1807, which isActivityResultOk also checks. Changing one of
        // them without the other would stop picks from being recognised.
        pickImageWithPermission(maxNumber, fragment, 1807);
    }

    public static void pickImageWithPermission(final int maxNumber, final Fragment fragment, final int requestCode) {
        if (maxNumber <= 0) {
            return;
        }

        // When the fragment has no activity attached, the permission check and the dialog are
        // skipped, and control falls through to open the picker directly.
        if (fragment.getActivity() != null) {
            final Activity activity = fragment.getActivity();
            final PermissionRequester permissionChecker = com.talretix.lexuelibrary.helper.permission.PermissionHelper.getInstance().with(activity);
            if (!permissionChecker.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !permissionChecker.isGranted(Manifest.permission.CAMERA)
                    ) {
                // This dialog is the same as the one in the Activity overload, but the picker is
                // opened on the fragment. That sends the result to the fragment's
                // onActivityResult.
                DialogHelper.showDialog(activity, 1, fragment.getString(R.string.tips),
                        fragment.getString(R.string.request_permission_gallery), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionChecker.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA)
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean isGranted) {
                                                if (!isGranted) {
                                                    ToastUtils.showToast(activity, R.string.request_permission_gallery_failed);
                                                } else {
                                                    MatisseHelper.openPicker(fragment, maxNumber, requestCode);
                                                }
                                            }
                                        });
                            }
                        }, "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                // This return stops the direct picker call below from running while the dialog is
                // still waiting for the user.
                return;
            }
        }

        MatisseHelper.openPicker(fragment, maxNumber, requestCode);
    }

    public static boolean isActivityResultOk(int requestCode, int resultCode) {
        return MatisseHelper.isPickOk(requestCode, resultCode, 1807);
    }

    public static boolean checkActivityResult(int requestCode, int resultCode, int expectedRequestCode) {
        return MatisseHelper.isPickOk(requestCode, resultCode, expectedRequestCode);
    }

    /**
     * Works like getStringList, but returns content Uris instead of paths. A null Intent gives an
     * empty list.
     */
    public static List<Uri> getUriList(Intent data) {
        if (data == null)
            return new ArrayList<>();
        return MatisseHelper.getSelectedUris(data);
    }
}
