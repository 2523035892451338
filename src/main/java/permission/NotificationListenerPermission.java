/*
 * Checks and requests whether this app is among the enabled notification listeners, recording each
 * step through PermissionStore. isEnabled reads the secure setting and matches package names.
 * request uses isEnabled to call onGranted or onDenied on the callback. createRequest builds a
 * NotificationListenerPermissionRequest, which later calls openSettings to show the system
 * listener settings screen.
 */
package permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import permissionbase.Permission;

import permissioncallback.PermissionCallback;

import app.util.PermissionStore;

public class NotificationListenerPermission extends Permission<NotificationListenerPermissionRequest> {
	
	public NotificationListenerPermission(Context context) {
		super(context);
	}
	
	/**
	 * With a null context nothing is read or recorded and the method reports true; otherwise the
	 * result is recorded as enabled or disabled before it is returned.
	 */
	@Override
	public boolean isEnabled() {
		// 检查上下文是否为空
		if (this.context != null) {
			// save check
			PermissionStore.markListenerCheck(this.context);
			
			// 获取已启用的通知监听器列表.
			String notificationListenerServicesStr = Settings.Secure.getString(this.context.getContentResolver(), "enabled_notification_listeners");
			
			// 校验 Enabled.
			boolean enabled = !TextUtils.isEmpty(notificationListenerServicesStr);
			
			// 校验 ComponentName.
			if (enabled) {
				// 分割并遍历已启用的通知监听器列表.
				String[] notificationListenerServices = notificationListenerServicesStr.split(":");
				
				// 获取包名用于匹配 ComponentName
				final String packageName = this.context.getPackageName();
				
				// 遍历
				enabled = false;
				// The setting is a colon-separated list of flattened component names, so
				// "p.q/p.q.Listener:r.s/r.s.Other" gives two entries; a match on package p.q alone
				// sets enabled, whatever the class part.
				for (String notificationListenerService : notificationListenerServices) {
					ComponentName componentName = ComponentName.unflattenFromString(notificationListenerService);
					// 校验 Package Name
					if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
						enabled = true;
						break;
					}
				}
			}
			
			if (enabled) {
				PermissionStore.markListenerEnabled(this.context);
			} else {
				PermissionStore.markListenerDisabled(this.context);
			}
			
			return enabled;
		}
		
		// 无上下文时不做检查，视为已启用
		return true;
	}
	
	@Override
	public void request(PermissionCallback callback) {
		// 检查空 callback.
		if (callback == null) {
			return;
		}

		// 检查通知监听权限.
		if (isEnabled()) {
			// If recording success or onGranted throws, the exception is caught and onDenied is
			// called instead.
			try {
				PermissionStore.markListenerRequestSucceeded(this.context);
				// 已启用.
				callback.onGranted();
			} catch (Exception e) {
				// 未启用.
				callback.onDenied();
			}
		} else {
			// 判定未开启后即刻反馈.
			PermissionStore.markListenerSettingsRequired(this.context);
			// 未启用.
			callback.onDenied();
		}
	}
	
	@Override
	public NotificationListenerPermissionRequest createRequest(PermissionCallback callback) {
		NotificationListenerPermissionRequest request = new NotificationListenerPermissionRequest(this);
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
			Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// 忽略
		}
	}
}
