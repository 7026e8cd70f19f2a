/*
 * Shows a short toast unless the context is null or the text counts as empty. showResource looks
 * the string up first, so it needs a non-null context.
 */
package lib.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context != null && !StringUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showResource(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
