/*
 * Runs a runtime-permission request as a task whose checker is a PermissionRequester. request
 * either reports denial at once, lets the callback intercept, or calls execute. requestPermission
 * asks the activity with request code 1, and dispatchResult later lines the system's answer up
 * with the requested order and hands it to the checker's handleResult. notifyGranted and
 * dispatchResult post their callback work to the main thread.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import task.BaseTask;

import callback.PermissionCallback;

import app.util.ThreadUtil;

public class PermissionRequester2 extends BaseTask<PermissionRequester> {
    public PermissionRequester2(PermissionRequester permissionRequester) {
        super(permissionRequester);
    }

    @Override // base.BaseTask
    public void notifyGranted() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (PermissionRequester2.this.callback != null) {
                    // Reports the whole requested array as the first list and an empty list as the
                    // second.
                    PermissionRequester2.this.callback.onResult(Arrays.asList(PermissionRequester2.this.permissions), new ArrayList());
                }
            }
        });
    }


    @Override // base.BaseTask
    public void request() {
        String[] permissionArray = this.permissions;
        // A request needs a non-empty permission array and a checker; otherwise it goes straight
        // to onDenied.
        if (permissionArray != null && permissionArray.length > 0 && this.checker != null) {
            // The callback may take over the request; otherwise it runs here
            if (this.callback == null || !this.callback.shouldIntercept(this.context, Arrays.asList(permissionArray), this)) {
                execute();
            }
            return;
        }
        PermissionCallback permissionCallback = this.callback;
        if (permissionCallback != null) {
            // Passes null rather than an empty list, so callbacks must accept a null argument.
            permissionCallback.onDenied(null);
        }
    }

    @Override // base.BaseTask
    public void dispatchResult(String[] resultPermissions, int[] grantResults) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Results ordered like the requested permissions
                int[] results = new int[PermissionRequester2.this.permissions.length];
                // If either array is null, every entry stays 0; the same happens for any requested
                // permission that is missing from the answer.
                if (!(resultPermissions == null || grantResults == null)) {
                    // Linear match by name, and the first equal entry wins. For example, requested
                    // [CAMERA, MIC] answered as [MIC, CAMERA] with [-1, 0] gives results [0, -1].
                    for (int i = 0; i < PermissionRequester2.this.permissions.length; i++) {
                        String permission = PermissionRequester2.this.permissions[i];
                        int j = 0;
                        while (true) {
                            if (j >= resultPermissions.length) {
                                break;
                            } else if (permission.equals(resultPermissions[j])) {
                                results[i] = grantResults[j];
                                break;
                            } else {
                                j++;
                            }
                        }
                    }
                }
                ((PermissionRequester) PermissionRequester2.this.checker).handleResult(results, new PermissionCallback() {
                    @Override // callback.PermissionCallback
                    public void onResult(List<String> list, List<String> list2) {
                        // Reads the callback field only when the checker answers, so a callback
                        // cleared in the meantime receives nothing.
                        if (PermissionRequester2.this.callback != null) {
                            PermissionRequester2.this.callback.onResult(list, list2);
                        }
                    }

                    @Override // callback.PermissionCallback
                    public void onDenied(List<String> list) {
                        if (PermissionRequester2.this.callback != null) {
                            PermissionRequester2.this.callback.onDenied(list);
                        }
                    }


                });
            }
        });
    }


    @Override // base.BaseTask
    @TargetApi(23)
    public void requestPermission(Activity activity) {
        // A null activity makes this a no-op, and no callback is ever fired.
        if (activity != null) {
            try {
                // Uses fixed request code 1. An exception is only printed, so the request then
                // ends without any callback.
                activity.requestPermissions(this.permissions, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // base.BaseTask
    public void execute() {
        // Adds nothing of its own and defers entirely to BaseTask.
        super.execute();
    }
}
