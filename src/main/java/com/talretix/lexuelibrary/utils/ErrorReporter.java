/*
 * Records the given event through AnalyticsHelper with a single parameter, "error", holding the
 * message.
 */
package com.talretix.lexuelibrary.utils;

import java.util.HashMap;
import java.util.Map;

public class ErrorReporter {

    public static void reportError(String eventName, String error) {
        Map<String, String> params = new HashMap<>();
        params.put("error", error);

        AnalyticsHelper.recordEvent(eventName, params);
    }
}
