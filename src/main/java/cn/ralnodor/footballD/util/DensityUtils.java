/*
 * Converts dp to pixels with the display density, read once from the first Context passed and
 * cached in a static field for later calls.
 */
package cn.ralnodor.footballD.util;

import android.content.Context;

public class DensityUtils {
    private static float density = -1f;

    public static int dpToPx(Context context, float dp) {

        // Adding 0.5 before truncating rounds to the nearest pixel; example: density 1.5 and 3dp
        // give 4.5 + 0.5 = 5.
        return (int) (getDensity(context) * dp + 0.5f);
    }

    public static float getDensity(Context context) {
        if (density == -1) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }
}
