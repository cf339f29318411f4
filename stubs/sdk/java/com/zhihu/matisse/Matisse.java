// Stand-in for Matisse (com.zhihu.matisse, the image picker library, not served): starts the
// system's image picker for a result and reads the picked images back from the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {
    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(java.util.Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /** The picked images: the result's single Uri or its ClipData items. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** File paths of the picked images; a content Uri without a known file gives its text form. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = null;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if (SelectionCreator.context != null) {
                Cursor cursor = SelectionCreator.context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            paths.add(path != null ? path : uri.toString());
        }
        return paths;
    }
}
