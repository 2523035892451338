/*
 * Receives the outcome of one normal (type 0) group request and advances the sequence. It holds
 * the activity, tag, group, the shared remaining list and the final callback, which the dialog
 * listeners read through it. On the path that records denials, a forceDialog group gets a setting
 * or warning dialog and stays at the head of the list. Otherwise the group is moved into a result
 * list and removed, and PermissionFlow.dispatchRequest runs the next step.
 */
package app.guard;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.callback.IPermissionCallback;

import java.util.List;

import permission.PermissionGroup;

import privacy.ui.PermissionStatistics;

import runtime.PermissionCallback;

public final class RequestListener2 extends PermissionCallback {
    public final FragmentActivity activity;
    public final String tag;
    public final PermissionGroup group;
    public final List list;
    public final IPermissionCallback callback;

    public RequestListener2(FragmentActivity activity, String tag, PermissionGroup group, List list, IPermissionCallback callback) {
        this.activity = activity;
        this.tag = tag;
        this.group = group;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onPermissionsGranted(List<String> grantedList, List<String> isAuthorized) {
        try {
            boolean has = false;
            if (grantedList != null) {
                // hasPermissions reports isAlwaysDenied for the listed permissions; true picks the
                // setting dialog, and false picks the warning dialog.
                has = PermissionFlow.hasPermissions(activity, grantedList.toArray(new String[0]));
                for (String per : grantedList) {
                    if (has) {
                        PermissionStatistics.trackForeverDenied(activity, tag, per, 0, null);
                    } else {
                        PermissionStatistics.trackDenied(activity, tag, per, 0, null);
                    }
                }
            }
            if (group.forceDialog) {
                if (has) {
                    PermissionDialogHelper.showSettingDialog(activity, 0, group, new GoSettingListener(this, grantedList));
                } else {
                    PermissionDialogHelper.showWarningDialog(activity, 0, group, new WarningListener(this, grantedList));
                }
                // Returning here leaves the group at the head of list, so the dialog's listener
                // decides how the sequence continues.
                return;
            } else {
                PermissionFlow.getDeniedItems().add(group);
                list.remove(group);
                PermissionFlow.dispatchRequest(activity, "", callback, list, 0);
            }
        } catch (Exception e) {
            // Any failure still advances the sequence with the group counted as denied, so the
            // final callback is still reached.
            e.printStackTrace();
            PermissionFlow.getDeniedItems().add(group);
            list.remove(group);
            PermissionFlow.dispatchRequest(activity, "", callback, list, 0);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> denied) {
        if (denied != null) {
            for (String per : denied) {
                PermissionStatistics.trackGranted(activity, tag, per, 0, null);
            }
        }
        PermissionFlow.getGrantedItems().add(group);
        list.remove(group);
        PermissionFlow.dispatchRequest(activity, "", callback, list, 0);
    }
}
