/*
 * Converts dp to pixels with the display density read once from the application context. The first
 * getInstance call creates the shared instance, and later calls reuse it whatever context they
 * pass.
 */
package lib.common.utils;

import android.content.Context;

public class DensityUtils {
    private static DensityUtils instance;
    private final float density;

    private DensityUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static DensityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DensityUtils(context.getApplicationContext());
        }
        return instance;
    }

    public int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 60 dp at density 1.33 is 79.8,
        // which becomes 80.
        return (int) (dp * density + 0.5f);
    }
}
