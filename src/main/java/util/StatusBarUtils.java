/*
 * Thin wrappers over DeviceExtraProvider. setTranslucent always asks for dark status-bar icons,
 * and setDarkMode asks for dark icons only when darkMode is false.
 */
package util;

import android.app.Activity;
import android.view.View;

import app.util.DeviceExtraProvider;

/**
 * 状态栏: 透明状态栏、深浅模式、标题栏让出状态栏高度
 */
public class StatusBarUtils {

    public static void setTranslucent(Activity activity) {
        DeviceExtraProvider.setDarkStatusBarIcons(activity, true);
    }

    /**
     * 深色模式下状态栏图标为浅色
     */
    public static void setDarkMode(Activity activity, boolean darkMode) {
        DeviceExtraProvider.setDarkStatusBarIcons(activity, !darkMode);
    }

    public static void fitStatusBar(View view) {
        DeviceExtraProvider.applyStatusBarPadding(view);
    }
}
