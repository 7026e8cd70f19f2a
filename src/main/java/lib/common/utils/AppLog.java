/*
 * Writes debug, info and error lines to the Android log, turning any tag and message into text
 * with String.valueOf, so null prints as "null".
 */
package lib.common.utils;

import android.util.Log;

public class AppLog {

    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(Object tag, Object msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
