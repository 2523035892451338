/*
 * Request object that records the request through PermissionStore, then opens the notification
 * listener settings screen through its permission's openSettings with request code 1.
 */
package permission;

import android.app.Activity;

import permissionbase.PermissionRequest;

import app.util.PermissionStore;

public class NotificationListenerPermissionRequest extends PermissionRequest<NotificationListenerPermission> {
	public NotificationListenerPermissionRequest(NotificationListenerPermission permission) {
		super(permission);
	}
	
	@Override
	public void requestPermission(Activity activity) {
		// save request call
		PermissionStore.markListenerRequest(this.context);
		this.permission.openSettings(activity, 1);
	}
}
