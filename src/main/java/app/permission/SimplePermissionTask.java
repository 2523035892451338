/*
 * Runs a permission request without a pre-check. The whole mPermissions array is offered to the
 * callback's onIntercept and is what gets requested. After the system answers, the
 * PermissionRequester checks again, and its two lists are saved to PermissionStore and passed to
 * the callback. onPrepare reports every configured permission as granted with an empty denied
 * list.
 */
package app.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import task.BaseTask;

import callback.PermissionCallback;

import app.util.PermissionStore;
import app.util.ThreadUtil;

public class SimplePermissionTask extends BaseTask<PermissionRequester> {

    public SimplePermissionTask(PermissionRequester checker) {
        super(checker);
    }

    @Override
    public void onPrepare() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onResult(Arrays.asList(mPermissions), new ArrayList<String>());
                }
            }
        });
    }

    @Override
    public void checkPermissions() {
        // Without a context or permissions the task stops silently, and no onFailed is sent.
        if(mContext==null||mPermissions==null){
            return;
        }
        boolean ret = false;
        if(mCallback!=null){
            // A true return leaves the flow to the callback; otherwise, or with no callback,
            // execute runs.
            ret = mCallback.onIntercept(mContext, Arrays.asList(mPermissions), this);
        }
        if (!ret) {
            execute();
        }
    }

    @Override
    public void requestPermission(Activity activity) {
        // The full array is saved as requested before the requester asks the system with the fixed
        // request code 1.
        PermissionStore.saveRequested(mContext, Arrays.asList(mPermissions));
        mRequester.requestPermissions(activity, 1);
    }

    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        // The system's arrays are ignored; grant state is read again through the requester's
        // check, and both lists are stored before the callback hears them.
        mRequester.check(new PermissionCallback() {

            @Override
            public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                PermissionStore.saveDenied(mContext, deniedPermissions);
                PermissionStore.saveGranted(mContext, grantedPermissions);
                if (mCallback != null) {
                    mCallback.onResult(grantedPermissions, deniedPermissions);
                }
            }

            @Override
            public void onFailed(List<String> deniedPermissions) {
                PermissionStore.saveDenied(mContext, deniedPermissions);
                if (mCallback != null) {
                    mCallback.onFailed(deniedPermissions);
                }
            }
        });
    }
}
