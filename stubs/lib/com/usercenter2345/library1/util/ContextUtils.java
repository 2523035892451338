// Stand-in for the 2345 user center SDK (com.usercenter2345): whether an activity can still be used.
package com.usercenter2345.library1.util;

import android.app.Activity;

public class ContextUtils {

    public static boolean checkContext(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
