package app.permission.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.permission.PermissionPage;

/**
 * 悬浮窗权限设置页
 */
public class OverlaySettings {

    /**
     * Falls back to the app details screen when the overlay screen cannot be opened.
     */
    public static void open(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            PermissionPage.open(activity, requestCode);
        }
    }
}
