/*
 * Handles the setting dialog of a special (type 1) sequence. The positive button records each
 * permission and opens the settings request. The negative one records the refusal, closes the
 * dialog, counts the group as denied and moves on to the next group.
 */
package app.guard;

import android.view.View;

import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

import privacy.ui.PermissionStatistics;

public class RetryGoSettingListener implements OnConfirmClickListener {


    public final RetryRequestListener outer;
    public final List permissions;

    public RetryGoSettingListener(RetryRequestListener outer, List permissions) {
        this.outer = outer;
        this.permissions = permissions;
    }

    @Override
    public void onPositiveClick(View view) {
        // The list is non-null, because RetryRequestListener builds this dialog only after it
        // proved so.
        for (Object per : permissions) {
            PermissionStatistics.trackClick(outer.activity, (String) per, "setting_dialog", "#go_setting", 1, outer.group.scene);
        }
        PermissionFlow.continueSetting(outer.activity, 1, outer.group, outer.list, outer.callback);

    }

    @Override
    public void onNegativeClick(View view) {
        for (Object per : permissions) {
            PermissionStatistics.trackClick(outer.activity, (String) per, "setting_dialog", "#not_setting", 1, outer.group.scene);
        }
        PermissionDialogHelper.dismissDialog(outer.activity, "PmsSettingDialog");
        PermissionFlow.getDeniedItems().add(outer.group);
        outer.list.remove(outer.group);
        PermissionFlow.dispatchRequest(outer.activity, "", outer.callback, outer.list, 1);
    }
}
