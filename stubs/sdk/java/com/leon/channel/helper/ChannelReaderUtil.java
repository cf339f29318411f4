// Stand-in for VasDolly's channel reader (com.leon.channel.helper.ChannelReaderUtil), which no
// registry serves: the one member the app calls. It reads the distribution channel that the
// packaging step wrote into the installed APK's zip comment; null when there is none.
package com.leon.channel.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class ChannelReaderUtil {

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return null;
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
