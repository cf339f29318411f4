// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the SDK's log, printed to logcat when
// printing is on and the level lets it through.
package com.tencent.ilivesdk.core;

import android.util.Log;

public class ILiveLog {
    public enum TILVBLogLevel {
        OFF, DEBUG
    }

    private static TILVBLogLevel level = TILVBLogLevel.DEBUG;
    private static boolean print = true;

    public static void setLogLevel(TILVBLogLevel logLevel) {
        level = logLevel;
    }

    public static void setLogPrint(boolean enabled) {
        print = enabled;
    }

    public static void d(String tag, String msg) {
        if (print && level == TILVBLogLevel.DEBUG) Log.d(tag, msg);
    }
}
