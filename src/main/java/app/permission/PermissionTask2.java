/*
 * Runs a runtime-permission request as a task. checkPermissions asks the PermissionRequester to
 * sort mPermissions into two lists and stores them in the two fields. It then lets the callback's
 * onIntercept stop the flow, or else calls execute. requestPermission asks the system for the
 * first stored list, and dispatchResult maps the system's answer back onto mPermissions, hands it
 * to the requester and records outcomes in PermissionStore before reporting to the callback. The
 * fields are state shared between these steps, so checkPermissions has to complete before
 * onPrepare, requestPermission or dispatchResult have stored lists to use.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.List;

import task.BaseTask;

import callback.PermissionCallback;

import app.util.PermissionStore;
import app.util.ThreadUtil;

/**
 * A task used to request the permissions.
 */
public class PermissionTask2 extends BaseTask<PermissionRequester> {
    /**
     * First list from the requester's check. It is what onIntercept receives and what
     * requestPermission asks the system for, and it filters which outcomes dispatchResult writes
     * to PermissionStore.
     */
    public List<String> grantedPermissions;//需要申请的权限
    /**
     * Second list from the requester's check; onPrepare is the only method that passes it on.
     */
    public List<String> deniedPermissions;//已拒绝的权限

    public PermissionTask2(PermissionRequester checker) {
        super(checker);
    }

    @Override
    public void onPrepare() {
        // Reports the lists stored by checkPermissions as they stand; both are still null if no
        // check has completed, and delivery goes through ThreadUtil.post.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onResult(grantedPermissions, deniedPermissions);
                }
            }
        });
    }

    /**
     * 检查权限
     */
    @Override
    public void checkPermissions() {
        // With no permissions or no requester there is nothing to check, so the callback gets
        // onFailed with a null list and execute is never reached.
        if(mPermissions==null||mPermissions.length==0||mRequester==null) {
            if (mCallback != null) {
                mCallback.onFailed(null);
            }
            return;
        }
        mRequester.check(new PermissionCallback() {
            @Override
            public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                PermissionTask2.this.grantedPermissions = grantedPermissions;
                PermissionTask2.this.deniedPermissions = deniedPermissions;
                boolean intercept = false;
                if (mCallback != null) {
                    // A true return means the callback takes over the flow and the task does not
                    // execute here; with no callback the task always executes.
                    intercept = mCallback.onIntercept(mContext, grantedPermissions, PermissionTask2.this);
                }
                if (!intercept) {
                    PermissionTask2.this.execute();
                }
            }
            @Override
            public void onFailed(List<String> deniedPermissions) {
                if (mCallback != null) {
                    mCallback.onFailed(deniedPermissions);
                }
            }
        });
    }

    /**
     * 处理结果
     */
    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Rebuilds grant results in mPermissions order so the requester sees one entry per
                // configured permission. Example: mPermissions {CAMERA, RECORD_AUDIO}, permissions
                // {RECORD_AUDIO} and grantResults {-1} give {0, -1}. An entry absent from the
                // system's arrays keeps 0, the value of PackageManager.PERMISSION_GRANTED.
                int len = mPermissions.length;
                int[] currentGrantResults = new int[len];
                if(permissions != null && grantResults != null) {
                   for(int i=0;i< mPermissions.length;i++){
                       String permission = mPermissions[i];
                       for(int j=0;j<permissions.length;j++){
                           if(!permission.equals(permissions[j])){
                               continue;
                           }
                           currentGrantResults[i] = grantResults[j];
                           break;
                       }
                   }
                }
                mRequester.onRequestResult(currentGrantResults,
                        new PermissionCallback() {
                            @Override
                            public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                                // Only permissions that appear in the stored first list are
                                // written to PermissionStore; other entries in the requester's
                                // lists are reported but not recorded.
                                if (PermissionTask2.this.grantedPermissions != null) {
                                    for (String oper : grantedPermissions) {
                                        if (PermissionTask2.this.grantedPermissions.contains(oper)) {
                                            PermissionStore.markGranted(mContext, oper);
                                        }
                                    }
                                    for (String oper : deniedPermissions) {
                                        if (PermissionTask2.this.grantedPermissions.contains(oper)) {
                                            PermissionStore.markDenied(mContext, oper);
                                        }
                                    }
                                }

                                if (mCallback != null) {
                                    mCallback.onResult(grantedPermissions, deniedPermissions);
                                }
                            }

                            @Override
                            public void onFailed(List<String> deniedPermissions) {
                                if (PermissionTask2.this.grantedPermissions != null) {
                                    // On failure, every permission in the stored first list is
                                    // saved as denied, not only those in deniedPermissions.
                                    PermissionStore.saveDenied(mContext, PermissionTask2.this.grantedPermissions);
                                }
                                if (mCallback != null) {
                                    mCallback.onFailed(deniedPermissions);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void execute() {
        super.execute();
    }

    /**
     * 请求权限
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission(Activity activity) {
        try {
            // Nothing is requested until checkPermissions has stored a list. The list is saved as
            // requested before the system dialog is shown, the request code is fixed at 1, and
            // Activity.requestPermissions needs API 23, hence the TargetApi annotation.
            if(activity!=null&&grantedPermissions!=null) {
                PermissionStore.saveRequested(mContext, grantedPermissions);
                activity.requestPermissions(grantedPermissions.toArray(new String[0]), 1);
            }
        }catch(Exception e){
            // An exception from the request is printed and swallowed, so the callback hears
            // nothing in that case.
            e.printStackTrace();
        }
    }

}
