/*
 * Static null and lifecycle checks for a Context or an Activity.
 */
package privacy.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Activity / Context 状态工具类
 */
public class ActivityStateUtils {

    /**
     * 判断上下文是否已不可用（为空或Activity已销毁/正在结束）
     * @param context context
     */
    @Deprecated
    public static boolean isContextDestroyed(Context context) {
        if (null == context) {
            return true;
        }
        // A Context that is not an Activity, such as an application context, is never reported as
        // destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed() || activity.isFinishing();
        }
        return false;
    }

    /**
     * 判断activity是否仍存活
     */
    public static boolean isActivityAlive(Activity activity) {
        if (null == activity) {
            return false;
        }
        // A finishing Activity counts as not alive even before it is destroyed.
        return !(activity.isDestroyed() || activity.isFinishing());
    }

    /**
     * 判断上下文是否可使用
     */
    public static boolean isContextAvailable(Context context) {
        // This is only a null check, so an Activity that is finishing or destroyed still counts as
        // available.
        return null != context;
    }
}
