/*
 * Logging entry points with verbose, debug, info and error overloads. Every body is empty, so
 * every call is a no-op and nothing is written.
 */
package com.talretix.lexuelibrary.utils;

public class LogUtils {


    public static void verbose(String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    /**
     * Short form taking a tag, with the same empty behaviour as the others.
     */
    public static void d(String tag, String msg) {
    }

    public static void info(String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void error(String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
