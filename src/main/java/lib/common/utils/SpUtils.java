/*
 * Reads and writes string and boolean values in one private preferences file. The file is always
 * opened through the application context, so any context passed reaches the same file. Writes use
 * apply, which changes the in-memory values at once and saves to disk asynchronously.
 */
package lib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file; every preference helper name reads and writes it, so they share
 * keys such as login_user.
 */
public class SpUtils {
    public static final String FILE_NAME = "zaldarix_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
