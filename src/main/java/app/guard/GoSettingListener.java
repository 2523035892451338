/*
 * Handles the buttons of the setting dialog shown for a forceDialog group in a normal (type 0)
 * sequence. A positive click records each permission, then hands the group to the settings-screen
 * request.
 */
package app.guard;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

import privacy.ui.PermissionStatistics;

public class GoSettingListener implements OnConfirmClickListener {


    public final RequestListener2 outer;
    public final List permissions;

    public GoSettingListener(RequestListener2 outer, List permissions) {
        this.outer = outer;
        this.permissions = permissions;
    }

    @Override
    public void onPositiveClick(View view) {
        // RequestListener2 builds this listener only after grantedList proved non-null, so no null
        // check is needed; each element is cast to String.
        for (Object per : permissions) {
            PermissionStatistics.trackClick(outer.activity, (String) per, "setting_dialog", "#go_setting", 0, outer.group.scene);
        }
        PermissionFlow.continueSetting(outer.activity, 0, outer.group, outer.list, outer.callback);

    }

    @Override
    public void onNegativeClick(View view) {

    }
}
