/*
 * Leads the user to the system all-files-access settings and reports whether
 * MANAGE_EXTERNAL_STORAGE ended up granted. start stores the callback and group in static fields
 * and launches the activity, and onCreate shows a settings dialog. The positive button opens the
 * system page for this package, and the negative button finishes. The grant is checked 500 ms
 * after finish or in onDestroy. checkPermissionResult clears the static callback, so only the
 * first check reaches it.
 */
package com.galdetix.epermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.callback.IPermissionSimpleCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import app.util.Logger;
import app.util.ThreadUtil;

import permission.PermissionGroup;

/**
 * 功能描述：引导授权
 */
public class PermissionExternalActivity extends FragmentActivity {
    /**
     * Static so that start can hand them to the new activity instance, and a second start before
     * the first ends overwrites both.
     */
    public static IPermissionSimpleCallback pendingCallback;
    public static PermissionGroup pendingParams;

    public Runnable finishRunnable;

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void start(Context context, IPermissionSimpleCallback callback, PermissionGroup permissionGroup) {
        if (context != null && callback != null) {
            try {
                pendingParams = permissionGroup;
                pendingCallback = callback;
                Intent intent = new Intent(context, PermissionExternalActivity.class);
                intent.addFlags(268435456);
                context.startActivity(intent);
            } catch (Exception e) {
                // On failure only the callback is cleared, without being called, and pendingParams
                // keeps the group.
                pendingCallback = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("PermissionExternalActivity");
        showSettingsDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtil.removeCallbacks(finishRunnable);
        checkPermissionResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is ignored, so the activity ends only through the dialog buttons or a returned
            // result.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("onResume");
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            // Guarded by isFinishing so that repeated calls post the delayed check only once, and
            // the runnable is created once and reused.
            PermissionDialogHelper.dismissDialog(this, "PmsSettingDialog");
            super.finish();
            if (finishRunnable == null) {
                finishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionResult();
                    }
                };
            }
            ThreadUtil.postDelayed(finishRunnable, 500L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.info("onActivityResult:" + requestCode);
        // requestCode is only logged, so any result, including the one from the settings page
        // started with code 10, ends the activity.
        finish();
    }

    public void checkPermissionResult() {
        Logger.info("onCallPermission");
        // Below Android R nothing is reported, but the static fields are still cleared below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && pendingCallback != null) {
            if (Environment.isExternalStorageManager()){
                pendingCallback.onPermissionsGranted();
            } else {
                pendingCallback.onPermissionsDenied();
            }
        }
        pendingCallback = null;
        pendingParams = null;
    }

    public void showSettingsDialog() {
        if (pendingParams == null) {
            pendingParams = new PermissionGroup();
        }

        // Missing values are filled in on the group object itself, so the PermissionGroup the
        // caller passed to start sees the default permission name.
        if (TextUtils.isEmpty(pendingParams.permission)) {
            pendingParams.permission = "android.permission.MANAGE_EXTERNAL_STORAGE";
        }

        PermissionDialogHelper.showSettingDialog(this,
                1,
                pendingParams,
                new OnConfirmClickListener() {
                    @Override
                    public void onNegativeClick(View view) {
                        finish();
                    }

                    @Override
                    public void onPositiveClick(View view) {
                        PermissionDialogHelper.dismissDialog(
                                PermissionExternalActivity.this,
                                "PmsSettingDialog");
                        // Opens the system all-files-access settings screen for this package
                        // through a package: URI.
                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 10);

                    }
                });
    }
}
