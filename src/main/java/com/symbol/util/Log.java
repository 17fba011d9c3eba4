/*
 * Static wrappers that forward each logging call unchanged to android.util.Log, so callers depend
 * on this one class. The private constructor prevents instances.
 */
package com.symbol.util;

/**
 * Logging front used by the keyboard code; every call goes to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static boolean isLoggable(String tag, int level) {
        // Returns exactly what android.util.Log reports for the tag and level, with no filtering
        // of its own.
        return android.util.Log.isLoggable(tag, level);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
