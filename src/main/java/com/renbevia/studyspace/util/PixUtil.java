/*
 * Converts between dp, sp and pixels using the app's display metrics, rounding each result to the
 * nearest whole pixel or unit.
 */
package com.renbevia.studyspace.util;

import android.util.DisplayMetrics;

import com.renbevia.studyspace.App;

public class PixUtil {

    /**
     * Read once when the class loads, so later density or font-scale changes are not seen.
     */
    private static DisplayMetrics sDisplayMetrics = App.get().getResources().getDisplayMetrics();

    public static int dp2px(float dpValue) {
        // The 0.5 makes the int cast round to nearest: at density 2.75, 3 dp gives 8.25 + 0.5 =
        // 8.75, so 8 px.
        return (int) (dpValue * sDisplayMetrics.density + 0.5F);
    }

    public static int px2dp(float pxValue) {
        return (int) (pxValue / sDisplayMetrics.density + 0.5F);
    }

    public static int px2sp(float pxValue) {
        return (int) (pxValue / sDisplayMetrics.scaledDensity + 0.5F);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * sDisplayMetrics.scaledDensity + 0.5F);
    }

}
