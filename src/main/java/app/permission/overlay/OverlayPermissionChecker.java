/*
 * Decides whether the app may draw overlay windows by combining Settings.canDrawOverlays with a
 * trial overlay dialog, and records each check and its outcome in PermissionStore. check turns the
 * answer into CheckCallback calls. openSettings sends the user to the overlay settings screen.
 * createRequest builds an OverlayPermissionRequester bound to this checker and starts it before
 * returning it.
 */
package app.permission.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import base.BasePermissionChecker;

import callback.CheckCallback;

import app.util.PermissionStore;
import util.SettingsLauncher;

public class OverlayPermissionChecker extends BasePermissionChecker<OverlayPermissionRequester> {
    public OverlayPermissionChecker(Context context) {
        super(context);

    }


    /**
     * 是否有控制悬浮窗的全选
     *
     * @return true or false
     */
    @Override
    public boolean hasPermission() {
        // Runs on every call, so check records a check as well as a result.
        PermissionStore.recordCheck(this.context);
        boolean hasOverlayPermission = hasOverlayPermission(this.context);
        // The trial dialog is attempted only when the system flag already reports permission.
        if (hasOverlayPermission) {
            hasOverlayPermission = canShowOverlayWindow(this.context);
        }
        if (hasOverlayPermission) {
            PermissionStore.recordGranted(this.context);
        } else {
            PermissionStore.recordDenied(this.context);
        }
        return hasOverlayPermission;
    }

    @Override
    public void check(CheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (hasPermission()) {
            // If recordResultGranted or onGranted throws, the caller is given onDenied instead,
            // after it may already have received onGranted.
            try {
                PermissionStore.recordResultGranted(this.context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            PermissionStore.recordResultDenied(this.context);
            callback.onDenied();
        }
    }

    public final boolean canShowOverlayWindow(Context context) {
        if (context == null) {
            return false;
        }
        // Try to show an overlay dialog to verify the permission really works
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        try {
            // show throws when the overlay window can't be added; that path opens the settings
            // screen and reports false.
            dialog.show();
            return true;
        } catch (Exception e) {
            SettingsLauncher.launch(context);
            return false;
        } finally {
            // Runs after the return value is chosen, so the trial dialog is dismissed even on
            // success and is never left on screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void openSettings(Activity activity, int requestCode) {
        OverlaySettings.open(activity, requestCode);
    }


    @SuppressLint("NewApi")
    public final boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    @Override
    public OverlayPermissionRequester createRequest(CheckCallback callback) {
        OverlayPermissionRequester overlayPermissionRequester = new OverlayPermissionRequester(this);
        overlayPermissionRequester.setCallback(callback);
        overlayPermissionRequester.start();
        return overlayPermissionRequester;
    }


}
