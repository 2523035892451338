/*
 * Decides whether a fixed array of permissions is usable and reports the outcome through
 * PermissionCallback as onGranted(granted) or onDenied(denied, granted). It combines the platform
 * check, a stricter per-permission check, vendor queries from PermissionUtils and state persisted
 * in PermissionStore. request is the main entry: tryHandleFromCache may answer from a vendor
 * query, otherwise requestIfNeeded runs, and its denials may be rechecked through PermissionTask
 * before being saved and forwarded. hasAllPermissions gives a synchronous yes or no from the same
 * checks, while the start methods hand the array to task objects that run their own check.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.base.PermissionChecker;

import callback.PermissionCallback;

import app.device2.DeviceInfo;
import app.util.Logger;
import app.util.PermissionStore;
import util.SettingsLauncher;
import app.util.ThreadUtil;

public class PermissionRequester extends PermissionChecker<PermissionTask2> {

    /**
     * Kept by reference as the caller passed it; grantResults and vendor result arrays are matched
     * to it by index.
     */
    public String[] permissions;

    /**
     * Tries the Activity's own rationale query first, then a reflective lookup of a method with
     * that name on the PackageManager's runtime class. Every failure is swallowed and ends in
     * false, as does a null context or permission.
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                return activity.shouldShowRequestPermissionRationale(permission);
            } catch (Throwable ignored) {
            }
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // getMethod finds only public methods; when none exists the exception is caught below
            // and false is returned.
            Method method = packageManager.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // A null return from the invoked method would fail the unboxing and is caught as well.
            return (boolean) method.invoke(packageManager, permission);
        } catch (Throwable ignored) {
        }
        return false;
    }


    public PermissionRequester(Context context, String[] permissions) {
        super(context);
        this.permissions = permissions;
    }

    /**
     * 开始请求权限
     */
    public PermissionRequester2 startRequestTask(PermissionCallback callback) {
        // The callback and permissions are set before checkPermissions starts the task, and the
        // task is returned to the caller.
        PermissionRequester2 requester2 = new PermissionRequester2(this);
        requester2.setCallback(callback);
        requester2.setPermissions(permissions);
        requester2.checkPermissions();
        return requester2;
    }

    public SimplePermissionTask startAlternateRequest(PermissionCallback callback) {
        SimplePermissionTask checker = new SimplePermissionTask(this);
        checker.setPermissions(permissions).setCallback(callback).checkPermissions();
        return checker;
    }

    /**
     * 检查权限
     */
    public boolean hasAllPermissions() {
        // Null context or permissions count as not granted, and no callback is involved.
        if (context == null || permissions == null) {
            return false;
        }
        // On matched vendor models the vendor array alone decides: {true, false} gives false, and
        // PermissionStore is not touched.
        boolean[] specialCheckValues = PermissionUtils.checkPermissions(context, permissions);
        if (specialCheckValues != null) {
            for (boolean specialCheckValue : specialCheckValues)
                if (!specialCheckValue) {
                    return false;
                }
            return true;
        }

        List<String> allowContainer = new ArrayList<>();
        List<String> denyContainer = new ArrayList<>();
        // 先判断权限是不是存在拒绝的情况
        for (String permission : permissions) {
            PermissionStore.ensureRecord(context, permission);
            if (PermissionUtils2.hasPermissions(context, permission)) {
                PermissionStore.markGranted(context, permission);
                allowContainer.add(permission);
            } else {
                PermissionStore.markDenied(context, permission);
                denyContainer.add(permission);
            }
        }
        // 已允许的权限再做严格检查，不通过的算作拒绝
        if (!allowContainer.isEmpty() && !PermissionConfig.isDisabled(permissions)) {
            List<String> sList = new ArrayList<>();
            for (String permission : allowContainer) {
                if (!PermissionUtils2.checkPermissionStrict(context, permission)) {
                    denyContainer.add(permission);
                } else {
                    sList.add(permission);
                }
            }
            if (sList.size() > 0) {
                allowContainer.removeAll(sList);
            }
        }
        // When the device flag asks for it, every permission in the array is rechecked with
        // checkPermission for this process's pid and uid, not only the denied ones. Any denied
        // permission that this check reports as granted is cleared from the deny list.
        if (!denyContainer.isEmpty()) {
            List<String> pidContainer = new ArrayList<>();
            if (DeviceInfo.needsRecheckOnQuery()) {
                for (String permission : permissions) {
                    if (TextUtils.isEmpty(permission)) {
                        continue;
                    }
                    if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                        pidContainer.add(permission);
                    }
                }
            }
            // 系统检查为已授权的权限从拒绝列表移到允许列表
            if (!pidContainer.isEmpty()) {
                denyContainer.removeAll(pidContainer);
                allowContainer.addAll(pidContainer);
            }
        }
        // Example: A and B pass the platform check, B fails the strict check and the device flag
        // is off, so B stays denied and the result is false.
        return denyContainer.isEmpty();
    }


    @Override
    public PermissionTask2 startTask(PermissionCallback callback) {
        PermissionTask2 permissionTask = new PermissionTask2(this);
        permissionTask.setCallback(callback);
        permissionTask.setPermissions(permissions);
        permissionTask.checkPermissions();
        return permissionTask;
    }

    /**
     * 是否存在不再显示权限说明的权限
     */
    public boolean hasAnyWithoutRationale() {
        // A null array gives true, and an empty array gives false. With a null context
        // shouldShowRationale returns false for each entry, so any non-empty array gives true.
        if (permissions != null) {
            for (String permission : permissions) {
                if (!shouldShowRationale(context, permission)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void openPage(Activity activity, int requestCode) {
        PermissionPage.open(activity, requestCode);
    }

    /**
     * 直接弹出系统申请框
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(Activity activity, int requestCode) {
        // Does nothing when the activity or the array is null; the platform call needs API 23,
        // which @TargetApi only marks and does not enforce.
        if (activity != null && permissions != null) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestResult(int[] grantResults, PermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return;
        }
        List<String> allowPermissions = new ArrayList<String>();
        List<String> denyPermissions = new ArrayList<String>();
        // Results are matched by index, so grantResults must follow the order of permissions.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            PermissionStore.ensureRecord(context, permission);
            // A permission that fails hasPermissions is denied whatever grantResults says. One
            // that passes is classified only when grantResults exists and matches the array's
            // length; otherwise it goes into neither list.
            if (PermissionUtils2.hasPermissions(context, permission)) {
                if (grantResults != null && permissions.length == grantResults.length) {
                    // A DENIED code overrides a passing platform check and also calls
                    // SettingsLauncher.notifyDenied.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionStore.markDenied(context, permission);
                        SettingsLauncher.notifyDenied(context);
                        Logger.log("onPermissionResultFailed:" + permission);
                        denyPermissions.add(permission);
                    } else {
                        // 已授权但严格检查不通过，也认为是拒绝
                        if (!PermissionUtils2.checkPermissionStrict(context, permission)) {
                            PermissionStore.markDenied(context, permission);
                            denyPermissions.add(permission);
                        } else {
                            PermissionStore.markGranted(context, permission);
                            allowPermissions.add(permission);
                        }
                    }
                }
            } else {
                // 未授权则认为是拒绝
                PermissionStore.markDenied(context, permission);
                denyPermissions.add(permission);
            }
        }

        // Example: for {A, B} with grants {GRANTED, DENIED}, both passing hasPermissions and A
        // passing the strict check, the result is onDenied([B], [A]).
        if (denyPermissions.isEmpty()) {
            callback.onGranted(allowPermissions);
        } else {
            callback.onDenied(denyPermissions, allowPermissions);
        }

    }


    /**
     * True means request must stop. Either a vendor result was reported, or an input was null and
     * nothing was reported. False means this model has no vendor channel.
     */
    public final boolean tryHandleFromCache(PermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return true;
        }
        boolean[] specialCheckValues = PermissionUtils.checkPermissions(context, permissions);
        if (specialCheckValues != null) {

            List<String> allowPermissions = new ArrayList<String>();
            List<String> denyPermissions = new ArrayList<String>();
            // The index i names permissions[i]: {true, false} for {A, B} reports onDenied([B],
            // [A]), and nothing is saved to PermissionStore.
            for (int i = 0; i < specialCheckValues.length; i++) {
                boolean allow = specialCheckValues[i];

                if (allow) {
                    allowPermissions.add(permissions[i]);
                } else {
                    denyPermissions.add(permissions[i]);
                }
            }

            if (denyPermissions.isEmpty()) {
                callback.onGranted(allowPermissions);
            } else {
                callback.onDenied(denyPermissions, allowPermissions);
            }

            return true;
        }
        return false;
    }

    /**
     * 已经授权的话，重新检查是否真的可用
     */
    public final void requestIfNeeded(PermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return;
        }

        final List<String> denyPermissions = new ArrayList<String>();
        final List<String> allowPermissions = new ArrayList<String>();
        // Only the platform check runs here; the callback is reached later, from a runnable posted
        // through ThreadUtil or through PermissionTask.
        for (String permission : permissions) {
            PermissionStore.ensureRecord(context, permission);
            if (PermissionUtils2.hasPermissions(context, permission)) {
                allowPermissions.add(permission);
            } else {
                denyPermissions.add(permission);
            }
        }

        final PermissionCallback finalCallback = callback;
        // When nothing passes, including an empty array, onDenied is posted with both lists, which
        // may be empty.
        if (allowPermissions.isEmpty()) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    finalCallback.onDenied(denyPermissions, allowPermissions);
                }
            });
        } else {
            if (!PermissionConfig.isDisabled(permissions)) {
                // 直接严格检查后回调
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Strict-check failures are appended to the denyPermissions list captured
                        // above. Empty names are left out of both results.
                        List<String> repermissions = new ArrayList<String>();

                        for (String permission : allowPermissions) {
                            if (TextUtils.isEmpty(permission)) {
                                continue;
                            }
                            if (PermissionUtils2.checkPermissionStrict(context, permission)) {
                                repermissions.add(permission);
                            } else {
                                denyPermissions.add(permission);
                            }
                        }

                        // Example: A and B pass the platform check, C does not, and B fails the
                        // strict check, giving onDenied([C, B], [A]).
                        if (denyPermissions.isEmpty()) {
                            finalCallback.onGranted(repermissions);
                        } else {
                            finalCallback.onDenied(denyPermissions, repermissions);
                        }
                    }
                });
            } else {
                // 代理去检查是否真实可用
                new PermissionTask(this)
                        .setPermissions(allowPermissions.toArray(new String[0])).setCallback(new PermissionCallback() {

                    // The task's granted list replaces allowPermissions, but any earlier platform
                    // denial still turns the outcome into onDenied.
                    @Override
                    public void onGranted(List<String> repermissions) {
                        if (denyPermissions.isEmpty()) {
                            finalCallback.onGranted(repermissions);
                        } else {
                            finalCallback.onDenied(denyPermissions, repermissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedList, List<String> granted) {
                        denyPermissions.addAll(deniedList);
                        finalCallback.onDenied(denyPermissions, granted);
                    }

                }).checkPermissions();


            }
        }
    }

    @Override
    public void request(PermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return;
        }
        // 特定型号直接使用厂商接口的查询结果
        if (tryHandleFromCache(callback)) {
            return;
        }
        final PermissionCallback callbackLocal = callback;

        // finalCallback is the caller's callback, and every inner callback reports through it.
        PermissionCallback finalCallback = callbackLocal;
        // Results come back through this callback rather than from this method, so the store
        // writes below happen when requestIfNeeded reports.
        requestIfNeeded(new PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedPermissions, List<String> allowPermissions) {
                // These are the lists built by requestIfNeeded, and they are changed in place
                // below.
                final List<String> deniedList = deniedPermissions;
                final List<String> permissions = allowPermissions;
                final List<String> finalDeniedList = new ArrayList<String>();

                // Without the device flag the recheck list stays empty, and the results are saved
                // and reported unchanged.
                if (DeviceInfo.needsRecheckOnRequest()) {
                    // 拒绝列表中系统检查为已授权的权限，需要再次确认
                    for (String permission : deniedList) {
                        if (TextUtils.isEmpty(permission)) {
                            continue;
                        }
                        int permissionFlag = context
                                .checkPermission(permission, Process.myPid(), Process.myUid());
                        if (permissionFlag == PackageManager.PERMISSION_GRANTED) {
                            finalDeniedList.add(permission);
                        }
                    }
                }

                if (!finalDeniedList.isEmpty()) {
                    new PermissionTask(PermissionRequester.this)
                            .setPermissions(finalDeniedList.toArray(new String[0]))
                            .setCallback(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> repermissions) {
                                    // On task success every rechecked permission moves from denied
                                    // to granted. For example, denied [A, B] with A rechecked
                                    // becomes denied [B] with A added to granted.
                                    permissions.addAll(finalDeniedList);
                                    deniedList.removeAll(finalDeniedList);
                                    // Both lists are saved after the merge, so the store matches
                                    // what the caller is told.
                                    PermissionStore.saveDenied(context, deniedList);
                                    PermissionStore.saveGranted(context, permissions);
                                    if (deniedList.isEmpty()) {
                                        finalCallback.onGranted(permissions);
                                    } else {
                                        finalCallback.onDenied(deniedList, permissions);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> repermissions, List<String> alternativePermissions) {
                                    // On task denial only the task's granted list moves over; the
                                    // rechecked permissions it denied stay in deniedList.
                                    permissions.addAll(alternativePermissions);
                                    deniedList.removeAll(alternativePermissions);
                                    PermissionStore.saveDenied(context, deniedList);
                                    PermissionStore.saveGranted(context, permissions);
                                    if (deniedList.isEmpty()) {
                                        finalCallback.onGranted(permissions);
                                    } else {
                                        finalCallback.onDenied(deniedList, permissions);
                                    }
                                }
                            }).checkPermissions();
                } else {
                    PermissionStore.saveDenied(context, deniedList);
                    PermissionStore.saveGranted(context, permissions);
                    if (finalCallback != null) {
                        finalCallback.onDenied(deniedList, permissions);
                    }
                }

            }

            @Override
            public void onGranted(List<String> repermissions) {
                // Granted results are persisted before the caller is told.
                PermissionStore.saveGranted(context, repermissions);
                if (finalCallback != null) {
                    finalCallback.onGranted(repermissions);
                }
            }
        });

    }
}
