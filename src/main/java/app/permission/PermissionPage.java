/*
 * Opens this app's details page in system settings through startActivityForResult, so the caller
 * gets requestCode back when the user returns. A null activity does nothing. If the details page
 * cannot be launched, the general settings page is tried, and a second failure is only printed.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 应用详情设置页（手动开启权限）
 */
public class PermissionPage {

    /**
     * Falls back to the general settings screen when the app details screen cannot be opened.
     */
    public static void open(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
