/*
 * Handles the warning dialog of a normal (type 0) sequence. Confirming records each permission,
 * closes the dialog and re-dispatches with the group still at the head, so it is requested again.
 */
package app.guard;

import android.view.View;

import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

import privacy.ui.PermissionStatistics;

public class WarningListener implements OnConfirmClickListener {

    public final RequestListener2 outer;
    public final List permissions;

    public WarningListener(RequestListener2 outer, List permissions) {
        this.outer = outer;
        this.permissions = permissions;
    }

    @Override
    public void onPositiveClick(View view) {
        // The list may be null here, since RequestListener2 shows this dialog even when
        // grantedList is null.
        if (permissions != null) {
            for (Object per : permissions) {
                PermissionStatistics.trackClick(outer.activity, (String) per, "warning_dialog", "#known", 0, outer.group.scene);
            }
        }
        PermissionDialogHelper.dismissDialog(outer.activity, "PmsWarningDialog");
        PermissionFlow.dispatchRequest(outer.activity, "#warning_dialog", outer.callback, outer.list, 0);
    }

    @Override
    public void onNegativeClick(View view) {
    }
}
