/*
 * Holds the display width and height in pixels in static fields. They stay 0 until init reads them
 * from the context's display metrics.
 */
package lib.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸 (像素), 由 MyApplication 启动时设置.
 */
public class ScreenSize {
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
