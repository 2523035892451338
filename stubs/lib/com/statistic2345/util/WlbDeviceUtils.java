// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): screen resolution.
package com.statistic2345.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class WlbDeviceUtils {

    /**
     * "widthxheight" in pixels, or "" without a context.
     */
    public static String getResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
