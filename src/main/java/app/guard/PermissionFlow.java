/*
 * Drives runtime-permission and privacy-agreement prompts on top of EPermission and
 * PermissionDialogHelper. A request call filters the given groups, then walks the remaining list
 * one group at a time. requestNormalSequence (type 0) or requestSpecialSequence (type 1) asks for
 * the head group, and a listener object moves that group into the static grantedItems or
 * deniedItems list, removes it and re-enters through dispatchRequest. continueRequest reports once
 * the list is empty. The result lists are cleared when a request starts, so a request started
 * before the previous one finishes shares the same lists.
 */
package app.guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.EPermission;
import com.galdetix.epermission.PermissionDialogHelper;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionGroup;

import privacy.ui.ActivityStateUtils;
import privacy.ui.PermissionStatistics;
import privacy.ui.PermissionPrefs;

import runtime.PermissionCallback;

public class PermissionFlow {

    public static boolean isCheckDisabled() {
        return false;
    }


    /**
     * Re-entry point the listeners use to advance a sequence; arg becomes the tag that the next
     * normal step passes to trackRequest.
     */
    public static void dispatchRequest(final FragmentActivity activity, String arg, final IPermissionCallback callback, final List<PermissionGroup> requestList, final int type) {
        continueRequest(activity, arg, callback, requestList, type);
    }


    /*
     * 判读当前所有权限是否已全部被授权
     */
    public static boolean isAllGranted(Context ctx, String... permissions) {
        // With a null context this returns false, so callers treat the group as not granted.
        return isCheckDisabled() || ctx != null && EPermission.runtime(ctx, permissions).isGranted();
    }

    /**
     * Returns checkRuntimePermissions, which is EPermission's isAlwaysDenied answer for the given
     * permissions; the listeners use it to choose between the setting dialog and the warning
     * dialog.
     */
    public static boolean hasPermissions(Context ctx, String[] permissions) {
        return checkRuntimePermissions(ctx, permissions);
    }

    /**
     * Final reporting step for every path. Only a fully authorized type-0 request clears
     * show_permission_guide_key and records success; type 1 skips both. The callback may receive
     * null arrays, because several early exits pass null.
     */
    public static void notifyResult(Context ctx, final IPermissionCallback callback, final PermissionGroup[] granted, final PermissionGroup[] denied, final boolean isAllAuthorized, final int type) {
        if (isAllAuthorized && type == 0) {
            PermissionPrefs.putBoolean("show_permission_guide_key", false);
            PermissionStatistics.trackAuthorSuccess(ctx);
        }
        if (callback != null) {
            callback.onRequestPermissionResult(granted, denied, isAllAuthorized);
        }
    }

    /**
     * Normal (type 0) request. Groups already granted are only reported. A missing group is
     * actually asked for only when forceDialog is set or shouldShowPermissionGuide finds a
     * permission never asked.
     */
    public static void requestPermissions(FragmentActivity activity, IPermissionCallback callback, PermissionGroup... permissionGroup) {
        PermissionStatistics.loadShowGuideFlag();
        PermissionStatistics.trackCallAuthor(activity);

        if (isCheckDisabled()) {
            notifyResult(activity, callback, permissionGroup, null, true, 0);
            return;
        }
        if (activity == null) {
            // With no activity, every group is reported as denied.
            notifyResult(activity, callback, null, permissionGroup, false, 0);
            return;
        }

        if (permissionGroup != null && permissionGroup.length != 0) {
            List<PermissionGroup> showTip = new ArrayList<>();
            List<PermissionGroup> isAuthorized = new ArrayList<>();
            List<PermissionGroup> requestList = new ArrayList<>();
            for (PermissionGroup permissionItem : permissionGroup) {
                if (permissionItem == null) {
                    continue;
                }
                // Every ungranted group lands in requestList, but only the groups in showTip are
                // requested below.
                if (!isAllGranted(activity, permissionItem.getPermissions())) {
                    if (permissionItem.forceDialog) {
                    showTip.add(permissionItem);}
                    else {
                        if (shouldShowPermissionGuide(permissionItem.getPermissions())) {
                            showTip.add(permissionItem);
                        }
                    }
                    requestList.add(permissionItem);
                } else {
                    isAuthorized.add(permissionItem);
                }
            }

            // The version key is raised only after the loop, so shouldShowPermissionGuide above
            // still sees the old value. On a store holding less than 20000, this call uses the
            // legacy show_permission_guide_key rule, and later calls use the per-permission flags.
            if (PermissionPrefs.getInt("sp_sdk_version_key", 0) < 20002) {
                PermissionPrefs.putInt("sp_sdk_version_key", 20002);
            }

            // Example: A granted, B missing with its permissions already marked as asked, C
            // missing with forceDialog. That gives isAuthorized=[A], requestList=[B,C],
            // showTip=[C], so only C is requested. Without C, the callback gets granted [A],
            // denied [B] and false.
            if (showTip.size() == 0) {
                try {
                    notifyResult(activity, callback, isAuthorized.toArray(new PermissionGroup[0]), requestList.toArray(new PermissionGroup[0]), requestList.isEmpty(), 0);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                    notifyResult(activity, callback, null, null, requestList.isEmpty(), 0);
                }
                return;
            }
            // The shared result lists must be emptied before the sequence starts; showTip itself
            // is handed over and shrinks as groups finish.
            grantedItems.clear();
            deniedItems.clear();
            requestNormalSequence(activity, "", callback, showTip);
        } else {
            // A null or empty group array counts as fully authorized.
            notifyResult(activity, callback, permissionGroup, null, true, 0);
        }
    }

    /**
     * Special (type 1) request. Every group is walked, and groups already granted move to
     * grantedItems without a prompt.
     */
    public static void requestSpecial(FragmentActivity activity, IPermissionCallback callback, PermissionGroup... permissionGroup) {
        if (isCheckDisabled()) {
            notifyResult(activity, callback, permissionGroup, null, true, 1);
            return;
        }
        if (activity == null) {
            notifyResult(activity, callback, null, permissionGroup, false, 1);
            return;
        }

        if (permissionGroup != null && permissionGroup.length != 0) {

            grantedItems.clear();
            deniedItems.clear();

            // Arrays.asList gives a fixed-size list and the sequence removes finished groups, so
            // it is copied into an ArrayList first.
            requestSpecialSequence(activity, "", callback, new ArrayList<>(Arrays.asList(permissionGroup)));
        } else {
            notifyResult(activity, callback, null, null, true, 1);
        }

    }

    /**
     * Decides whether the agreement dialog is due. forceShow wins while privacyAccepted is false.
     * Otherwise the stored show_privacy_agreement_key (default true) gates it, and an updated app
     * shows it only when userFromUpdateShow is set.
     */
    public static boolean shouldShowPrivacy(Context ctx, PrivacyConfig config) {

        boolean showAgreement = false;
        boolean isUpdated = false;
        if (ctx == null || config == null) {
            return showAgreement;
        }

        if (config.forceShow && !getPrivacyAccepted()) {
            return true;
        }

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // True when lastUpdateTime is later than firstInstallTime. If reading the package info
            // throws, it stays false and the install is treated as new.
            isUpdated = packageInfo.lastUpdateTime > packageInfo.firstInstallTime;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        boolean outerFlag = PermissionPrefs.getBoolean("show_privacy_agreement_key", true);
        // Example: flag true on an updated app with userFromUpdateShow false gives false, and the
        // same app without an update gives true. A false flag gives false unless forceShow already
        // returned above.
        if (outerFlag) {
            if (isUpdated) {
                if (config.userFromUpdateShow) {
                    showAgreement = true;
                } else {
                    showAgreement = false;
                }
            } else {
                showAgreement = true;
            }
        }

        return showAgreement;
    }

    /**
     * When the activity is gone or config is null, this returns without calling the callback, so
     * the caller gets no answer. When no dialog is due, the callback reports agreement at once.
     */
    public static void showPrivacy(FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {

        if (!ActivityStateUtils.isActivityAlive(activity) || config == null) return;

        if (shouldShowPrivacy(activity, config)) {
            PermissionDialogHelper.showPrivacyDialog(activity, config, callback);
        } else {
            if (callback != null) callback.onPrivacyAndProtocolAgreed();
        }
    }

    /**
     * Same decision as showPrivacy, but a config carrying privacyUIConfig gets the tabbed dialog.
     */
    public static void showPrivacyWithUiConfig(FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {

        if (!ActivityStateUtils.isActivityAlive(activity) || config == null) return;

        if (shouldShowPrivacy(activity, config)) {
            if (config.privacyUIConfig != null) {
                PermissionDialogHelper.showPrivacyTabDialog(activity, config, callback);
            } else {
                PermissionDialogHelper.showPrivacyDialog(activity, config, callback);
            }
        } else {
            if (callback != null) callback.onPrivacyAndProtocolAgreed();
        }
    }

    /**
     * Shows the plain dialog without consulting shouldShowPrivacy.
     */
    public static void showPrivacyAlways(FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {

        if (!ActivityStateUtils.isActivityAlive(activity) || config == null) return;
        PermissionDialogHelper.showPrivacyDialog(activity, config, callback);
    }

    /**
     * Skips shouldShowPrivacy and only chooses between the tabbed and the plain dialog by
     * privacyUIConfig.
     */
    public static void showPrivacyCustom(FragmentActivity activity, PrivacyConfig privacyConfig, OnPrivacyCallback callback) {
        if (!ActivityStateUtils.isActivityAlive(activity) || privacyConfig == null) return;
        if (privacyConfig.privacyUIConfig != null) {
            PermissionDialogHelper.showPrivacyTabDialog(activity, privacyConfig, callback);
        } else {
            PermissionDialogHelper.showPrivacyDialog(activity, privacyConfig, callback);
        }
    }

    /**
     * Reports without prompting. A null context puts every permission in the second argument, and
     * a null or empty array is passed back in the first.
     */
    public static void checkPermissions(Context ctx, IPermissionCheckCallback callback, final String... permissions) {
        if (isCheckDisabled()) {
            if (callback != null) {
                callback.onCheckResult(permissions, null);
            }
            return;
        }
        if (ctx == null) {
            if (callback != null) {
                callback.onCheckResult(null, permissions);
            }
            return;
        }

        if (permissions != null && permissions.length != 0) {


            EPermission.runtime(ctx, permissions).check(new PermissionCallback() {
                @Override
                public void onPermissionsGranted(List<String> granted, List<String> requestList) {
                    try {
                        if (callback != null) {
                            callback.onCheckResult(requestList.toArray(new String[0]), granted.toArray(new String[0]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionsDenied(List<String> denied) {
                    // Only the denied list is reported here, in the first argument.
                    try {
                        if (callback != null) {
                            callback.onCheckResult(denied.toArray(new String[0]), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onCheckResult(permissions, null);
            }
        }
    }

    /**
     * Counts checks per permission and scene under the key permission + scene + "scene", where -1
     * means never checked. The callback receives the permission, a count and a boolean.
     */
    public static void checkSingleWithLimit(final Context context, final String permission, final String scene, final int limit, final IPermissionSingleCheckCallback callback) {
        String key = permission + scene + "scene";
        final int times = PermissionPrefs.getInt(key, -1);

        if (isCheckDisabled()) {
            if (callback != null) {
                callback.onCheckResult(permission, times, true);
            }
            return;
        }
        // A null context reports false with the stored count, which may still be -1.
        if (context == null) {
            if (callback != null) {
                callback.onCheckResult(permission, times, false);
            }
            return;
        }

        // An empty permission reports true without touching the stored count.
        if (TextUtils.isEmpty(permission)) {
            if (callback != null) {
                callback.onCheckResult(permission, times, true);
            }
            return;
        }

        boolean isAllGranted = isAllGranted(context, permission);

        final int newTimes = times + 1;

        if (!isAllGranted) {
            PermissionPrefs.putInt(key, newTimes);
            // Requests only on the first check or when the new count reaches limit; a limit of
            // zero or less never requests. Example with limit 3: the first check has times -1, so
            // it requests and stores 0. The next two checks store 1 and 2 without a request. The
            // one after reaches 3, requests and resets the count to 0.
            if (limit <= 0 || times != -1 && newTimes < limit) {
                if (callback != null) {
                    callback.onCheckResult(permission, newTimes, false);
                }
            } else {
                // This overwrites the count stored just above, so the cycle restarts after each
                // request.
                PermissionPrefs.putInt(key, 0);
                PermissionStatistics.trackRequest(context, "", permission, 1, scene);
                requestRuntime(context, new PermissionCallback() {

                    @Override
                    public void onPermissionsGranted(List<String> grantedList, List<String> isAuthorized) {
                        // hasPermissions (isAlwaysDenied) picks between the forever-denied and the
                        // denied statistic; the callback gets false either way.
                        boolean has = hasPermissions(context, new String[]{permission});
                        if (has) {
                            PermissionStatistics.trackForeverDenied(context, "", permission, 1, scene);
                        } else {
                            PermissionStatistics.trackDenied(context, "", permission, 1, scene);
                        }
                        if (callback != null) {
                            callback.onCheckResult(permission, newTimes, false);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(List<String> denied) {
                        // This branch records a grant and reports true.
                        PermissionStatistics.trackGranted(context, "", permission, 1, scene);
                        if (callback != null) {
                            callback.onCheckResult(permission, newTimes, true);
                        }
                    }
                }, permission);


            }
        } else {
            // When already granted, the count restarts at 0 but the callback still receives times
            // + 1, which is 0 on a first check.
            PermissionPrefs.putInt(key, 0);
            if (callback != null) {
                callback.onCheckResult(permission, newTimes, true);
            }
        }
    }

    /**
     * 权限请求
     *
     * @param activity     Activity 用于展示弹框
     * @param tag          调用的标识，统计使用
     * @param callback     请求结果回调
     * @param requestList  请求权限列表
     */
    public static void requestNormalSequence(final FragmentActivity activity, final String tag, final IPermissionCallback callback,
                                              final List<PermissionGroup> requestList) {
        // Both early exits report false with null arrays, and they do not report what grantedItems
        // and deniedItems already hold.
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }

        if (requestList == null || requestList.size() == 0) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }


        PermissionGroup permission = requestList.get(0);


        // A null or empty group cannot be requested, so it counts as granted and the sequence
        // moves on.
        if (permission == null || permission.getPermissions() == null || permission.getPermissions().length == 0) {
            grantedItems.add(permission);
            requestList.remove(permission);
            continueRequest(activity, "", callback, requestList, 0);
            return;
        }


        for (String per : permission.getPermissions()) {
            // Clearing the per-permission flag marks the permission as asked, so
            // shouldShowPermissionGuide returns false for it next time. forceDialog groups keep
            // their flag, since requestPermissions asks for them whenever they are missing.
            if (!permission.forceDialog) {
                PermissionPrefs.putBoolean(per, false);
            }
            PermissionStatistics.trackRequest(activity, tag, per, 0, null);
        }

        final List<PermissionGroup> finalRequestList = requestList;
        // The listener holds this same list object, so the removals it makes are seen by the next
        // step.
        requestRuntime(activity, new RequestListener2(activity, tag, permission, finalRequestList, callback), permission.getPermissions());

    }

    /**
     * 特殊权限权限请求
     *
     * @param activity     Activity 用于展示弹框
     * @param tag          调用的标识，统计使用
     * @param callback     请求结果回调
     * @param requestList  请求权限列表
     */
    public static void requestSpecialSequence(final FragmentActivity activity, final String tag, final IPermissionCallback callback,
                                               final List<PermissionGroup> requestList) {
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }

        if (requestList == null || requestList.size() == 0) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }


        PermissionGroup permission = requestList.get(0);


        // Unlike the normal sequence, a group that is already fully granted is also moved to
        // grantedItems here. This is how a group re-dispatched after a warning or a settings visit
        // finishes once granted.
        if (permission == null || permission.getPermissions() == null || permission.getPermissions().length == 0 ||
                isAllGranted(activity, permission.getPermissions())) {
            grantedItems.add(permission);
            requestList.remove(permission);
            continueRequest(activity, "", callback, requestList, 1);
            return;
        }


        for (String per : permission.getPermissions()) {

            PermissionStatistics.trackRequest(activity, tag, per, 1, permission.scene);
        }


        final List<PermissionGroup> finalRequestList = requestList;
        final PermissionGroup finalPermission = permission;
        // RetryRequestListener owns the next step, including the single warning retry tracked by
        // group.retried.
        requestRuntime(activity, new RetryRequestListener(activity, tag, finalPermission, finalRequestList, callback), permission.getPermissions());


    }

    /**
     * Re-entry point for every step. A non-empty list resumes the sequence for its type (0 normal,
     * anything else special), and an empty list sends the accumulated results to notifyResult.
     */
    public static void continueRequest(FragmentActivity activity, String tag, IPermissionCallback callback,
                                        List<PermissionGroup> requestList, int type) {

        if (requestList == null) {
            notifyResult(activity, callback, null, null, false, type);
            return;
        }

        if (requestList.size() > 0) {
            if (type == 0) {
                requestNormalSequence(activity, tag, callback, requestList);
            } else {
                requestSpecialSequence(activity, tag, callback, requestList);
            }
        } else {
            try {
                // Example: type 1 with deniedItems [G] where G.forceDialog is true reports false;
                // with G.forceDialog false the flag stays true.
                boolean flag = true;
                if (type == 1 && deniedItems != null) {
                    for (PermissionGroup p : deniedItems) {
                        if (p != null && p.forceDialog) {
                            flag = false;
                            break;
                        }
                    }
                }
                notifyResult(activity, callback, grantedItems.toArray(new PermissionGroup[0]), deniedItems.toArray(new PermissionGroup[0]), flag, type);
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(activity, callback, null, null, true, type);
            }
        }
    }

    public static void requestSetting(final FragmentActivity activity, final int type, final PermissionGroup permission,
                                       final List<PermissionGroup> requestList, final IPermissionCallback callback) {
        // Without an activity or permissions, the group is counted as denied and the sequence
        // continues; a null group leaves the list untouched.
        if (activity == null || permission == null || permission.getPermissions() == null) {
            if (permission != null) {
                deniedItems.add(permission);
                requestList.remove(permission);
            }
            continueRequest(activity, "", callback, requestList, type);
            return;
        }
        // Closes the setting dialog before opening the settings request.
        PermissionDialogHelper.dismissDialog(activity, "PmsSettingDialog");
        EPermission.runtime(activity, permission.getPermissions()).requestFromSetting(new PermissionCallback() {
            @Override
            public void onPermissionsDenied(List<String> denied) {
                // This branch moves the group into grantedItems and removes it, so the sequence
                // advances.
                if (denied != null) {
                    for (String per : denied) {
                        PermissionStatistics.trackGoSettingGranted(activity, per, type, permission.scene);
                    }
                }
                getGrantedItems().add(permission);
                requestList.remove(permission);
                dispatchRequest(activity, "", callback, requestList, type);
            }

            @Override
            public void onPermissionsGranted(List<String> grantedList, List<String> isAuthorized) {
                // The group is not removed here, so dispatchRequest starts the next step on the
                // same group again.
                if (grantedList != null) {
                    for (String per : grantedList) {
                        PermissionStatistics.trackGoSettingDenied(activity, per, type, permission.scene);
                    }
                }
                try {
                    dispatchRequest(activity, "", callback, requestList, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any throwable from Environment.isExternalStorageManager yields false; the call itself needs
     * API 30.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasAllFilesAccess() {
        try {
            return Environment.isExternalStorageManager();
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * privacyAccepted lives only in this static field, so it starts false in every new process;
     * shouldShowPrivacy reads it for forceShow.
     */
    public static void setPrivacyAccepted(boolean accepted) {
        privacyAccepted = accepted;
    }

    public static boolean getPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * Returns the live shared list; the listeners append to it directly.
     */
    public static List<PermissionGroup> getGrantedItems() {
        return grantedItems;
    }

    public static List<PermissionGroup> getDeniedItems() {
        return deniedItems;
    }

    /**
     * Results of the sequence in progress, filled by the listeners and read by continueRequest
     * when the list empties; requestPermissions and requestSpecial clear them.
     */
    public static List<PermissionGroup> grantedItems = new ArrayList<>();
    public static List<PermissionGroup> deniedItems = new ArrayList<>();

    public static boolean privacyAccepted = false;


    /**
     * With a stored version of at least 20000, returns true when any permission still has its
     * default true flag, meaning it was never asked. Below that, the legacy
     * show_permission_guide_key decides, and a false value is copied into every per-permission
     * flag. Example under the new rule: flags {A false, B true} give true, and {A false} gives
     * false.
     */
    public static boolean shouldShowPermissionGuide(String[] permission) {
        if (permission == null || permission.length == 0) {
            return false;
        }
        if (PermissionPrefs.getInt("sp_sdk_version_key", 0) >= 20000) {
            for (String per : permission) {
                boolean isFirstRequest = PermissionPrefs.getBoolean(per, true);
                if (isFirstRequest) {
                    return true;
                }
            }
            return false;
        } else {
            boolean isOldUser = PermissionPrefs.getBoolean("show_permission_guide_key", true);
            if (!isOldUser) {
                for (String per : permission) {
                    PermissionPrefs.putBoolean(per, false);
                }
            }
            return isOldUser;
        }
    }

    public static boolean checkRuntimePermissions(Context context, String... permissions) {
        return EPermission.runtime(context, permissions).isAlwaysDenied();
    }

    /**
     * Starts the system request. The sequence advances only when this callback is later invoked.
     */
    public static void requestRuntime(Context context, PermissionCallback callback,
                                       String... permissions) {
        EPermission.runtime(context, permissions).startTask(callback);
    }

    /**
     * Called by both setting-dialog listeners with the type of their sequence.
     */
    public static void continueSetting(FragmentActivity activity, int type, PermissionGroup permission,
                                        List list, IPermissionCallback callback) {
        requestSetting(activity, type, permission, list, callback);
    }
}
