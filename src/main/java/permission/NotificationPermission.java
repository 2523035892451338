/*
 * Checks and requests whether notifications are allowed for this app, recording each step through
 * PermissionStore. isEnabled asks NotificationManager, and request turns that answer into
 * onGranted or onDenied. createRequest builds a NotificationPermissionRequest, which later calls
 * openSettings to open this app's notification settings.
 */
package permission;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import permissionbase.Permission;

import permissioncallback.PermissionCallback;

import app.util.PermissionStore;

public class NotificationPermission extends Permission<NotificationPermissionRequest> {
	public NotificationPermission(Context context) {
		super(context);
	}
	
	/**
	 * The check is recorded before the context is examined, so it is recorded even when context is
	 * null.
	 */
	@Override
	public boolean isEnabled() {
		// save check
		PermissionStore.markNotificationCheck(this.context);
		
		boolean areNotificationsEnabled = false;
		// Unlike the listener check, a null context or a missing NotificationManager leaves the
		// result false, and it is recorded as disabled.
		NotificationManager notificationManager = this.context != null ?
												  (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
		if (notificationManager != null) {
			// Check the notification allowance.
			areNotificationsEnabled = notificationManager.areNotificationsEnabled();
		}
		
		// save status
		if (areNotificationsEnabled) {
			PermissionStore.markNotificationEnabled(this.context);
		} else {
			PermissionStore.markNotificationDisabled(this.context);
		}
		
		return areNotificationsEnabled;
	}
	
	@Override
	public void request(PermissionCallback callback) {
		// 检查空 callback.
		if (callback == null) {
			return;
		}

		// 检查通知权限.
		if (isEnabled()) {
			// Any exception from recording success or from onGranted leads to onDenied.
			try {
				PermissionStore.markNotificationRequestSucceeded(this.context);
				// 通知已开启.
				callback.onGranted();
			} catch (Exception e) {
				// 通知未开启.
				callback.onDenied();
			}
		} else {
			// 判定未开启后即刻反馈.
			PermissionStore.markSettingsRequired(this.context);
			// 通知未开启.
			callback.onDenied();
		}
	}
	
	@Override
	public NotificationPermissionRequest createRequest(PermissionCallback callback) {
		NotificationPermissionRequest request = new NotificationPermissionRequest(this);
		request.add(callback);
		request.onStart();
		return request;
	}
	
	@Override
	public void openSettings(Activity activity, int requestCode) {
		// check activity
		if (activity == null || requestCode < 0) return;

		// open settings
		try {
			Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			// The settings action needs EXTRA_APP_PACKAGE to know which app's notification
			// settings to show.
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// 忽略
		}
	}
}
