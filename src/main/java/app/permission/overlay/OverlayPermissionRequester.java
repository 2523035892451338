/*
 * Requests overlay permission for OverlayPermissionChecker: it records the request in
 * PermissionStore, then opens the overlay settings screen with request code 1.
 */
package app.permission.overlay;

import android.app.Activity;

import base.BaseRequester;

import app.util.PermissionStore;

public class OverlayPermissionRequester extends BaseRequester<OverlayPermissionChecker> {
    public OverlayPermissionRequester(OverlayPermissionChecker overlayPermissionChecker) {
        super(overlayPermissionChecker);
    }

    @Override
    public void requestPermission(Activity activity) {
        PermissionStore.recordRequest(this.context);
        this.checker.openSettings(activity, 1);
    }




}
