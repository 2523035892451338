/*
 * Runs a system permission request for a PermissionRequester as a BaseTask and turns the
 * per-permission grant codes into one onGranted or onDenied(denied, granted) call.
 * checkPermissions needs permissions and a callback set first, then hands over to execute. Results
 * passed to dispatchResult reach the callback inside a runnable posted through ThreadUtil.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import task.BaseTask;

import app.util.ThreadUtil;

public class PermissionTask extends BaseTask<PermissionRequester> {

    public PermissionTask(PermissionRequester checker) {
        super(checker);
    }

    @Override
    public void init() {
    }

    @Override
    public void checkPermissions() {
        // Without permissions or a callback nothing runs, and no callback is ever made.
        if (permissions == null || callback == null) {
            return;
        }
        execute();
    }

    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (permissions != null && grantResults != null) {
                    final List<String> allowPermissions = new ArrayList<String>();
                    final List<String> denyPermissions = new ArrayList<String>();
                    // Walks the permissions passed in, so grantResults must be at least as long.
                    // Any code other than GRANTED counts as denied.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            allowPermissions.add(permission);
                        } else {
                            denyPermissions.add(permission);
                        }
                    }

                    if (denyPermissions.isEmpty()) {
                        callback.onGranted(allowPermissions);
                    } else {
                        callback.onDenied(denyPermissions, allowPermissions);
                    }
                } else {
                    // 没有结果时按任务的全部权限回调
                    callback.onGranted(Arrays.asList(PermissionTask.this.permissions));
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        if (activity != null) {
            // Every task uses the fixed request code 1.
            activity.requestPermissions(permissions, 1);
        }
    }


}
