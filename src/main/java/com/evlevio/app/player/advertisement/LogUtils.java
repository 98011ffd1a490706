package com.evlevio.app.player.advertisement;

import android.util.Log;

import com.evlevio.app.player.BuildConfig;

/**
 * Logging that joins the pieces of a message. A Throwable given as the last piece is logged as the
 * cause. critical messages carry tokens, paths and request bodies, so they are written only while
 * logCritical() is true.
 */
public class LogUtils {

    //----------APIs-----------
    public static boolean logCritical() {
        return BuildConfig.DEBUG;
    }

    public static void d(String tag, Object... pieces) {
        Log.d(tag, join(pieces), cause(pieces));
    }

    public static void w(String tag, Object... pieces) {
        Log.w(tag, join(pieces), cause(pieces));
    }

    public static void e(String tag, Object... pieces) {
        Log.e(tag, join(pieces), cause(pieces));
    }

    public static void critical(String tag, Object... pieces) {
        if (logCritical()) {
            Log.i(tag, join(pieces), cause(pieces));
        }
    }

    //----------Helpers-----------
    private static Throwable cause(Object[] pieces) {
        if (pieces != null && pieces.length > 1 && pieces[pieces.length - 1] instanceof Throwable) {
            return (Throwable) pieces[pieces.length - 1];
        }
        return null;
    }

    private static String join(Object[] pieces) {
        StringBuilder builder = new StringBuilder();
        if (pieces != null) {
            int count = (cause(pieces) != null) ? pieces.length - 1 : pieces.length;
            for (int i = 0; i < count; i++) {
                builder.append(pieces[i]);
            }
        }
        return builder.toString();
    }
}
