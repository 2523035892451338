/*
 * launch opens this app's details page in system settings. Every other method only writes a fixed
 * log line, and only onCheckFailed puts one of its arguments into that line.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.Logger;

/**
 * 打开应用设置页; 以及权限申请页各阶段的记录点 (写日志)
 */
public class SettingsLauncher {

    public static void launch(Context context) {
        // A null context does nothing and logs nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // because there is no existing task for it to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start, for example when no activity handles the intent, is logged instead of
        // thrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logError("launch settings failed: " + e);
        }
    }

    public static void onStartFailed(Context context) {
        Logger.logError("permission page start failed");
    }

    public static void onRequestStart(Activity activity) {
        Logger.d("permission request start");
    }

    public static void onEmptyRequest(Activity activity) {
        Logger.d("permission page opened without request");
    }

    public static void onResumeAgain(Activity activity) {
        Logger.d("permission page resumed again");
    }

    public static void onResultInForeground(Activity activity) {
        Logger.d("permission result in foreground");
    }

    public static void onFinish(Activity activity) {
        Logger.d("permission page finish");
    }

    public static void notifyDenied(Context context) {
        Logger.d("permission denied");
    }

    public static void onOpDenied(Context context) {
        Logger.d("permission denied by app ops");
    }

    public static void onCheckFailed(Context context, String permission) {
        Logger.logError("permission check failed: " + permission);
    }
}
