/*
 * Static entry point of the permission library. Most methods forward to PermissionFlow, and the
 * rest create requester or checker objects, set global flags or read stored switches. init must be
 * called first: it stores the Application for getApplication and initialises the preference store
 * that isFunctionOpen reads. The all-files-access path is handled here directly. It checks the
 * grant and launches PermissionExternalActivity only when access is missing.
 */
package com.galdetix.epermission;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSimpleCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.guard.PermissionFlow;

import app.permission.overlay.OverlayPermissionChecker;

import app.permission.PermissionRequester;

import app.util.Logger;

import app.util.PermissionStore;

import permission.PermissionGroup;

import privacy.ui.PermissionPrefs;
import privacy.ui.SpKeys;

import permission.NotificationPermission;
import permission.NotificationListenerPermission;

/**
 * @desc 权限申请
 */
public class EPermission {
    /**
     * Null until init runs, and getApplication returns this field as it is.
     */
    private static Application sApplication;

    /**
     * 是否开启调试模式
     */
    public static void setDebug(boolean enable) {
        // Writes a static flag, so it switches logging for the whole process, not for one request.
        Logger.enabled = enable;
    }

    /**
     * 是否开启统计
     */
    public static void setStatistic(boolean enable) {
        PermissionStore.enabled = enable;
    }

    /**
     * 检测权限是否开启
     */
    public static boolean checkPermission(Context context, String... permission) {
        // Gives a synchronous answer, while the overload below reports through a callback instead.
        return PermissionFlow.isAllGranted(context, permission);
    }

    public static void checkPermission(Context context,
                                       IPermissionCheckCallback callback,
                                       String... permission) {
        PermissionFlow.checkPermissions(context, callback, permission);
    }

    /**
     * 单个权限的检测及申请，参考 {@linkplain PermissionFlow#checkSingleWithLimit}
     */
    public static void checkAndRequestPermission(Context context,
                                                 String jumpUri,
                                                 String permission,
                                                 int denialLimit,
                                                 IPermissionSingleCheckCallback callback) {

        // Arguments are reordered for PermissionFlow, which takes the permission before jumpUri,
        // and denialLimit is passed through unchanged.
        PermissionFlow.checkSingleWithLimit(
                context, permission, jumpUri, denialLimit, callback);
    }

    /**
     * 检查隐私弹窗是否要展示
     */
    public static boolean checkPrivacyDialogIfNeed(Context context, PrivacyConfig privacyConfig) {
        return PermissionFlow.shouldShowPrivacy(context, privacyConfig);
    }

    /**
     * 是否有MANAGE_EXTERNAL_STORAGE权限
     */
    @RequiresApi(Build.VERSION_CODES.R)
    public static boolean hasExternalStorageManager() {
        return PermissionFlow.hasAllFilesAccess();
    }

    /**
     * 申请所有文件权限
     */
    @RequiresApi(Build.VERSION_CODES.R)
    public static void requestExternalStorageManager(FragmentActivity activity,
                                                     IPermissionSimpleCallback callback) {
        // Passes an empty PermissionGroup, and PermissionExternalActivity fills in the
        // MANAGE_EXTERNAL_STORAGE permission name when the group has none.
        requestExternalStorageManager(activity, callback, new PermissionGroup());
    }

    /**
     * 申请所有文件权限
     */
    @RequiresApi(Build.VERSION_CODES.R)
    public static void requestExternalStorageManager(FragmentActivity activity,
                                                     IPermissionSimpleCallback callback,
                                                     PermissionGroup permissionGroup) {
        // When access is already granted, onPermissionsGranted runs at once on the calling thread
        // and no activity starts. A null callback does something only on that path, since
        // PermissionExternalActivity.start ignores requests without a callback.
        if (!hasExternalStorageManager()) {
            PermissionExternalActivity.start(activity, callback, permissionGroup);
        } else {
            if (callback != null) {
                callback.onPermissionsGranted();
            }
        }
    }

    /**
     * 申请权限
     *
     * @param permission 意义：多组权限
     */
    public static PermissionRequester runtime(Context context, String[]... permission) {
        // Flattens the groups in order, skips null groups and keeps duplicates. For example {A,
        // B}, null, {B} becomes A, B, B.
        List<String> permissionList = new ArrayList<>();
        for (String[] pers : permission) {
            if (pers != null) {
                permissionList.addAll(Arrays.asList(pers));
            }
        }
        return runtime(context, permissionList.toArray(new String[0]));
    }

    /**
     * 申请权限
     *
     * @see #requestPermission(FragmentActivity, IPermissionCallback, PermissionGroup...)
     */
    public static PermissionRequester runtime(Context context, String... permission) {
        return new PermissionRequester(context, permission);
    }

    /**
     * 查询功能开关状态
     */
    public static boolean isFunctionOpen(String permission, boolean defaultValue) {
        // The preference key is derived from the permission name through SpKeys, and defaultValue
        // is passed through as the fallback. PermissionPrefs must already be initialised through
        // init.
        return PermissionPrefs.getBoolean(SpKeys.getFunctionKey(permission), defaultValue);
    }

    /**
     * 判断系统通知弹框权限
     */
    public static NotificationPermission notification(Context context) {
        // Each call returns a new checker bound to the given context, so no state is shared
        // between calls.
        return new NotificationPermission(context);
    }

    /**
     * 判断系统通知能否读取应用通知权限
     */
    public static NotificationListenerPermission notificationListener(Context context) {
        return new NotificationListenerPermission(context);
    }

    /**
     * 判断系统悬浮窗权限
     */
    public static OverlayPermissionChecker window(Context context) {
        return new OverlayPermissionChecker(context);
    }

    /**
     * 检查并在需要时展示隐私弹窗
     */
    public static void checkAndShowPrivacyDialogIfNeed(FragmentActivity activity,
                                                       PrivacyConfig privacyConfig,
                                                       OnPrivacyCallback callback) {
        // checkPrivacyDialogIfNeed only reports the decision, while this method hands the activity
        // to PermissionFlow so the dialog itself can be shown.
        PermissionFlow.showPrivacy(activity, privacyConfig, callback);
    }

    /**
     * 检查并在需要时展示隐私Tab弹窗
     *
     * @param privacyConfig 隐私弹框配置
     * @param callback      隐私弹框的回调接口
     */
    public static void checkAndShowPrivacyTabDialogIfNeed(FragmentActivity activity,
                                                          PrivacyConfig privacyConfig,
                                                          OnPrivacyCallback callback) {
        PermissionFlow.showPrivacyWithUiConfig(activity, privacyConfig, callback);
    }

    /**
     * 强制展示隐私Tab弹窗
     */
    public static void forceShowPrivacyTabDialog(FragmentActivity activity,
                                                 PrivacyConfig privacyConfig,
                                                 OnPrivacyCallback callback) {
        PermissionFlow.showPrivacyCustom(activity, privacyConfig, callback);
    }

    /**
     * 强制展示隐私弹窗
     */
    @Deprecated
    public static void forceShowPrivacyDialog(FragmentActivity activity,
                                              PrivacyConfig privacyConfig,
                                              OnPrivacyCallback callback) {
        PermissionFlow.showPrivacyAlways(activity, privacyConfig, callback);
    }

    /**
     * 组合检测权限并申请
     */
    public static void checkAndRequestEntryPermission(FragmentActivity fragmentActivity,
                                                      IPermissionCallback callback,
                                                      PermissionGroup... permissionWrapper) {
        // Takes the same activity, callback and groups as requestPermission, and differs only in
        // which PermissionFlow path it enters.
        PermissionFlow.requestSpecial(fragmentActivity, callback, permissionWrapper);
    }

    /**
     * 申请权限
     */
    public static void requestPermission(FragmentActivity activity,
                                         IPermissionCallback callback,
                                         PermissionGroup... permissionWrapper) {
        PermissionFlow.requestPermissions(activity, callback, permissionWrapper);
    }

    /**
     * 初始化
     */
    public static void init(Application application) {
        // The application is stored before PermissionPrefs.init runs, and a second init call
        // replaces the stored application.
        sApplication = application;
        PermissionPrefs.init();
    }

    /**
     * 获得 Application
     */
    public static Application getApplication() {
        return sApplication;
    }
}
