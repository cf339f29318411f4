package com.talretix.lexuelibrary.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.talretix.lexuelibrary.utils.FileProviderHolder;
import com.talretix.lexuelibrary.utils.FileTypeUtils;

import java.io.File;

/**
 * Opens a downloaded office document (ppt, doc, pdf, xls) in the system's viewer for its type,
 * shared through the app's FileProvider. (The served TBS SDK has no embedded document reader: its
 * TbsReaderView refuses to start.) Subclasses put their own views in the container.
 */
public abstract class BaseReaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return createContainer(inflater.getContext());
    }

    /**
     * The fragment's root view; subclasses may size it.
     */
    protected FrameLayout createContainer(Context context) {
        return new FrameLayout(context);
    }

    /**
     * @return 0 when a viewer opened the file; 1 when the file can't be shared (not in a shared
     * folder); 2 when no installed app views this type (opening it again works once one is
     * installed); 3 when the format is not an office document.
     */
    public int openDocument(File file) {
        String path = file.getPath();
        String extension = path.substring(path.lastIndexOf(".") + 1);
        if (!FileTypeUtils.isOfficeFile(extension)) {
            return 3;
        }
        Context context = getActivity();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, FileProviderHolder.getFileProviderConfig().getAuthority(), file);
        } catch (IllegalArgumentException e) {
            return 1;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return 2;
        }
        return 0;
    }

    /**
     * Called after the screen went to or left full screen. The document shows in the viewer's own
     * window, so nothing here follows the mode.
     */
    protected void onScreenModeChanged() {
    }

    protected void onFullScreenEntered() {
        onScreenModeChanged();
    }

    protected void onFullScreenExited(Context context) {
        onScreenModeChanged();
    }
}
