/*
 * Handles the warning dialog of a special (type 1) sequence. Confirming records each permission,
 * closes the dialog and re-dispatches with the group still at the head of the list.
 */
package app.guard;

import android.view.View;

import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

import privacy.ui.PermissionStatistics;

public class RetryWarningListener implements OnConfirmClickListener {


    public final RetryRequestListener outer;
    public final List permissions;

    public RetryWarningListener(RetryRequestListener outer, List permissions) {
        this.outer = outer;
        this.permissions = permissions;
    }

    @Override
    public void onPositiveClick(View view) {
        if (permissions != null) {
            for (Object per : permissions) {
                PermissionStatistics.trackClick(outer.activity, (String) per, "warning_dialog", "#known", 1, outer.group.scene);
            }
        }
        PermissionDialogHelper.dismissDialog(outer.activity, "PmsWarningDialog");
        // group.retried is already true at this point, so another refusal of this request ends the
        // group as denied.
        PermissionFlow.dispatchRequest(outer.activity, "#warning_dialog", outer.callback, outer.list, 1);
    }

    @Override
    public void onNegativeClick(View view) {
    }
}
