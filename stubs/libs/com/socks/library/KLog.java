// Stand-in for KLog (com.socks.library.KLog): only the members this app calls.
package com.socks.library;

import android.util.Log;

import java.util.Arrays;

public class KLog {

    private static boolean enabled = false;
    private static String globalTag = "KLog";

    /** Turns logging on or off and sets the tag used by the one-argument calls. */
    public static void init(boolean isShowLog, String tag) {
        enabled = isShowLog;
        if (tag != null && tag.length() > 0) {
            globalTag = tag;
        }
    }

    /** Debug. */
    public static void d(Object msg) {
        if (enabled) {
            Log.d(globalTag, format(msg));
        }
    }

    /** Debug under the given tag; the objects make up the message. */
    public static void d(String tag, Object... objects) {
        if (enabled) {
            Log.d(tag == null || tag.length() == 0 ? globalTag : tag, format(objects));
        }
    }

    /** Info. */
    public static void i(Object msg) {
        if (enabled) {
            Log.i(globalTag, format(msg));
        }
    }

    /** Info with a throwable's stack trace. */
    public static void i(String msg, Throwable tr) {
        if (enabled) {
            Log.i(globalTag, msg, tr);
        }
    }

    /** Warn. */
    public static void w(Object msg) {
        if (enabled) {
            Log.w(globalTag, format(msg));
        }
    }

    /** Warn with a throwable's stack trace. */
    public static void w(String msg, Throwable tr) {
        if (enabled) {
            Log.w(globalTag, msg, tr);
        }
    }

    /** Error. */
    public static void e(Object msg) {
        if (enabled) {
            Log.e(globalTag, format(msg));
        }
    }

    private static String format(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }

    private static String format(Object[] objects) {
        if (objects == null) {
            return "null";
        }
        if (objects.length == 1) {
            return format(objects[0]);
        }
        return Arrays.deepToString(objects);
    }
}
