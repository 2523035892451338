/*
 * isDestroyed gives the same answer as isInvalid, so it is also true for a null activity or one
 * that is only finishing.
 */
package util;

import android.app.Activity;

/**
 * Activity 状态判断
 */
public class ActivityUtils {

    /**
     * Activity 为空、正在结束或已销毁
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isInvalid(activity);
    }
}
