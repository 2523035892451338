/*
 * Request object that records the request through PermissionStore, then opens this app's
 * notification settings through its permission's openSettings with request code 1.
 */
package permission;

import android.app.Activity;

import permissionbase.PermissionRequest;

import app.util.PermissionStore;

public class NotificationPermissionRequest extends PermissionRequest<NotificationPermission> {
	public NotificationPermissionRequest(NotificationPermission permission) {
		super(permission);
	}
	
	@Override
	public void requestPermission(Activity activity) {
		// save request call
		PermissionStore.markNotificationRequest(this.context);
		this.permission.openSettings(activity, 1);
	}
}
