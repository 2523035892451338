/*
 * Receives the outcome of one special (type 1) group request and advances the sequence, sharing
 * its activity, group, remaining list and callback with the retry dialog listeners. On the path
 * that records denials, it shows a setting dialog when hasPermissions is true. Otherwise it allows
 * at most one warning-and-retry per group through group.retried.
 */
package app.guard;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.callback.IPermissionCallback;

import java.util.List;

import permission.PermissionGroup;

import privacy.ui.PermissionStatistics;

import runtime.PermissionCallback;

public final class RetryRequestListener extends PermissionCallback {
    public final FragmentActivity activity;
    public final String tag;
    public final PermissionGroup group;
    public final List list;
    public final IPermissionCallback callback;

    public RetryRequestListener(FragmentActivity activity, String tag, PermissionGroup group, List list, IPermissionCallback callback) {
        this.activity = activity;
        this.tag = tag;
        this.group = group;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onPermissionsGranted(List<String> grantedList, List<String> isAuthorized) {
        boolean has = false;
        if (grantedList != null) {
            has = PermissionFlow.hasPermissions(activity, grantedList.toArray(new String[0]));
            for (String per : grantedList) {
                if (has) {
                    PermissionStatistics.trackForeverDenied(activity, tag, per, 1, group.scene);
                } else {
                    PermissionStatistics.trackDenied(activity, tag, per, 1, group.scene);
                }
            }
        }
        // The setting dialog is chosen without looking at allowSecondRequest or retried.
        if (has) {
            PermissionDialogHelper.showSettingDialog(activity, 1, group, new RetryGoSettingListener(this, grantedList));
        } else {
            // Example with allowSecondRequest: the first refusal sets retried and shows the
            // warning, whose button requests the group again. A second refusal resets retried to
            // false, so a later sequence starts fresh, and counts the group as denied.
            if (group.allowSecondRequest) {
                if (group.retried) {
                    group.retried = false;
                    PermissionFlow.getDeniedItems().add(group);
                    list.remove(group);
                    PermissionFlow.dispatchRequest(activity, "", callback, list, 1);
                } else {
                    group.retried = true;
                    PermissionDialogHelper.showWarningDialog(activity, 1, group, new RetryWarningListener(this, grantedList));
                }
            } else {
                PermissionFlow.getDeniedItems().add(group);
                list.remove(group);
                PermissionFlow.dispatchRequest(activity, "", callback, list, 1);
            }
        }
    }

    @Override
    public void onPermissionsDenied(List<String> denied) {
        if (denied != null) {
            for (String per : denied) {
                PermissionStatistics.trackGranted(activity, tag, per, 1, group.scene);
            }
        }
        // The other path records a grant, moves the group into grantedItems and advances.
        PermissionFlow.getGrantedItems().add(group);
        list.remove(group);
        PermissionFlow.dispatchRequest(activity, "", callback, list, 1);
    }
}
