/*
 * Wraps the EPermission library for runtime permission requests and the first-run privacy-policy
 * dialog. Each request method builds a PermissionGroup and passes it to checkAndRequest. Camera
 * and audio also attach a custom warning dialog and a settings-guide config. checkAndRequest
 * reports success at once when every permission is already held. Otherwise requestPermissions adds
 * an explanatory overlay to the activity's content frame and asks EPermission; onRequestResult
 * then removes the overlay before reporting granted or denied. showPrivacyPolicyDialog skips the
 * dialog when PermissionPrefs already records consent, and on agreement saves consent and
 * initializes SDKs before notifying. Shared state lives in LocalCache flags, PermissionPrefs and
 * the overlay view attached to the activity window.
 */
package com.zendalor.core.permission;

import android.Manifest;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zendalor.R;
import com.zendalor.os.SdkInitializer;
import com.lib.service.data.WebConfig;
import com.galdetix.epermission.EPermission;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.constants.AppUrls;
import app.prefs.PermissionPrefs;
import util.ActivityUtils;
import app.util.LocalCache;
import app.toast.ToastUtils;
import ad.ActivityLauncher;
import ad.LaunchStats;
import privacy.model.DialogContentConfig;
import privacy.model.PrivacyDialogConfig;

import app.util.AppContext;
import config.AppConfig;

import entity.CustomLink;
import permission.PermissionGroup;

import callback.PermissionCallback;

/**
 * 权限申请与隐私政策弹框工具类
 */
public class PermissionUtil {

    /**
     * Overlay types passed through checkAndRequest and requestPermissions to
     * showPermissionOverlay, which picks the icon and texts by this value; any value other than
     * these five shows no overlay, but the permission request still goes ahead.
     */
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_CAMERA = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_LOCATION = 4;

    public static final int TYPE_AUDIO = 5;

    /**
     * 首次启动本地缓存key
     */
    public static final String FIRST_START_KEY = "p_first_start";


    /**
     * 存储权限
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 相机权限
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA};

    /**
     * 读取手机状态
     */
    public static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 麦克风权限
     */
    public static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * 定位权限
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //功能入口按钮点击本地缓存key
    public static final String FUNC_ENTRANCE_KEY = "p_func_entrance";

    /**
     * Asks for the phone permission only the first time a function entrance is used, tracked by
     * FUNC_ENTRANCE_KEY, which reads as true while unset. resultCallback fires once whether the
     * request is granted or denied, and fires directly on every later call.
     */
    public static void requestFuncEntrancePermission(final FragmentActivity activity, final Callback resultCallback) {
        boolean firstStart = LocalCache.getBoolean(FUNC_ENTRANCE_KEY, true);
        if (firstStart) {
            // The flag is cleared before the request starts, so the entrance counts as handled
            // even if the user leaves the dialog. If the activity is already destroyed,
            // requestPhonePermission returns without calling back, and resultCallback is never
            // invoked on this first call.
            LocalCache.putBoolean(FUNC_ENTRANCE_KEY, false);
            PermissionUtil.requestPhonePermission(activity, new PermissionCallback() {
                @Override
                public void onGranted(List<String> permission) {
                    if (resultCallback != null) {
                        resultCallback.onResult();
                    }
                }

                @Override
                public void onDenied(List<String> permission, List<String> notPermission) {
                    if (resultCallback != null) {
                        resultCallback.onResult();
                    }
                }
            });
        } else if (resultCallback != null) {
            resultCallback.onResult();
        }
    }

    /**
     * Requests RECORD_AUDIO with a custom retention dialog and a settings-guide config. A
     * destroyed activity or a null callback ends the call with no result reported.
     */
    public static void requestAudioPermission(final FragmentActivity activity, final PermissionCallback callback) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (callback == null) {
            return;
        }

        PermissionGroup permissionGroup = new PermissionGroup();
        permissionGroup.permissions = AUDIO_PERMISSIONS;
        // forceDialog and allowSecondRequest travel to EPermission inside the group; audio and
        // camera set allowSecondRequest to true, while storage and phone set it to false.
        permissionGroup.forceDialog = true;
        //允许二次申请
        permissionGroup.allowSecondRequest = true;

        DialogContentConfig warningConfig = new DialogContentConfig();
        // permission_appname_holder is the placeholder text searched for in the texts below;
        // replaceAppName swaps each occurrence for the app_name string.
        String AppName = AppContext.getContext().getString(R.string.permission_appname_holder);
        warningConfig.label = AppContext.getContext().getString(R.string.permission_audio_retention_subtitle);
        warningConfig.placeholder = replaceAppName(AppContext.getContext().getString(R.string.permission_audio_retention_content), AppName);
        warningConfig.backgroundDrawable = activity.getResources().getDrawable(R.drawable.bg_permission_audio);

        CustomPermissionWarningDialog warningDialog = new CustomPermissionWarningDialog();
        warningDialog.setUiConfig(warningConfig);
        // The positive button only removes the overlay. The negative button dismisses the dialog
        // if it is still showing and the activity is alive, reports onDenied with null lists, then
        // removes the overlay.
        warningDialog.setConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onPositiveClick(View view) {
                PermissionUtil.hidePermissionOverlay(activity);
            }

            @Override
            public void onNegativeClick(View view) {
                if (!ActivityUtils.isDestroyed(activity)) {
                    if (warningDialog != null && warningDialog.isShowing()) {
                        warningDialog.dismissAllowingStateLoss();
                    }
                }
                // 通知上层，未达成授权
                callback.onDenied(null, null);
                PermissionUtil.hidePermissionOverlay(activity);
            }
        });
        // The dialog is stored in the config it renders, so the group carries both the texts and
        // the dialog instance.
        warningConfig.dialog = warningDialog;
        permissionGroup.warningConfig = warningConfig;

        // Texts for the settings-guide step: the label is used as is, while tag and placeholder go
        // through the same app-name replacement as the warning text.
        DialogContentConfig guideConfig = new DialogContentConfig();
        guideConfig.label = AppContext.getContext().getString(R.string.permission_title);
        guideConfig.tag = replaceAppName(AppContext.getContext().getString(R.string.permission_audio_setting_subtitle), AppName);
        guideConfig.placeholder = replaceAppName(AppContext.getContext().getString(R.string.permission_audio_setting_content), AppName);
        permissionGroup.settingConfig = guideConfig;
        checkAndRequest(activity, permissionGroup, callback, TYPE_AUDIO);
    }

    /**
     * 首次启动应用时申请设备权限
     */
    public static void requestPhoneOnFirstStart(FragmentActivity activity, final Callback resultCallback) {
        // Same first-only pattern as requestFuncEntrancePermission, but keyed by FIRST_START_KEY.
        // The two flags are independent, so the phone request can appear once at launch and once
        // more at the first function entrance.
        boolean firstStart = LocalCache.getBoolean(FIRST_START_KEY, true);
        if (firstStart) {
            LocalCache.putBoolean(FIRST_START_KEY, false);
            PermissionUtil.requestPhonePermission(activity, new PermissionCallback() {
                @Override
                public void onGranted(List<String> permission) {
                    if (resultCallback != null) {
                        resultCallback.onResult();
                    }
                }

                @Override
                public void onDenied(List<String> permission, List<String> notPermission) {
                    if (resultCallback != null) {
                        resultCallback.onResult();
                    }
                }
            });
        } else if (resultCallback != null) {
            resultCallback.onResult();
        }
    }

    /**
     * Requests both storage permissions with no custom dialogs and no second request. callback is
     * not checked here, but checkAndRequest returns silently when it is null.
     */
    public static void requestStoragePermission(FragmentActivity activity, PermissionCallback callback) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        PermissionGroup group = new PermissionGroup();
        group.permissions = new String[]{STORAGE_PERMISSIONS[0], STORAGE_PERMISSIONS[1]};
        group.forceDialog = true;
        group.allowSecondRequest = false;
        checkAndRequest(activity, group, callback, TYPE_STORAGE);
    }

    /**
     * Requests READ_PHONE_STATE the same way as storage: forced dialog, no second request and the
     * TYPE_PHONE overlay.
     */
    public static void requestPhonePermission(FragmentActivity activity, PermissionCallback callback) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        PermissionGroup group = new PermissionGroup();
        group.permissions = new String[]{PHONE_PERMISSIONS[0]};
        group.forceDialog = true;
        group.allowSecondRequest = false;
        checkAndRequest(activity, group, callback, TYPE_PHONE);
    }

    /**
     * Camera counterpart of requestAudioPermission with the same dialog wiring. Here ContextCompat
     * loads the background, and the negative button removes the overlay before reporting onDenied
     * rather than after.
     */
    public static void requestCameraPermission(final FragmentActivity activity, final PermissionCallback callback) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (callback == null) {
            return;
        }

        PermissionGroup permissionGroup = new PermissionGroup();
        permissionGroup.permissions = CAMERA_PERMISSIONS;
        permissionGroup.forceDialog = true;
        // 二次申请
        permissionGroup.allowSecondRequest = true;

        DialogContentConfig warningConfig = new DialogContentConfig();
        String AppName = AppContext.getContext().getString(R.string.permission_appname_holder);
        warningConfig.label = AppContext.getContext().getString(R.string.permission_camera_retention_subtitle);
        warningConfig.placeholder = replaceAppName(AppContext.getContext().getString(R.string.permission_camera_retention_content), AppName);
        warningConfig.backgroundDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_permission_camera);

        final CustomPermissionWarningDialog warningDialog = new CustomPermissionWarningDialog();
        warningDialog.setUiConfig(warningConfig);
        warningDialog.setConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onPositiveClick(View view) {
                PermissionUtil.hidePermissionOverlay(activity);
            }

            @Override
            public void onNegativeClick(View view) {
                if (!ActivityUtils.isDestroyed(activity)) {
                    if (warningDialog != null && warningDialog.isShowing()) {
                        warningDialog.dismissAllowingStateLoss();
                    }
                }
                // 通知上层，未达成授权
                PermissionUtil.hidePermissionOverlay(activity);
                callback.onDenied(null, null);
            }
        });
        warningConfig.dialog = warningDialog;
        permissionGroup.warningConfig = warningConfig;

        DialogContentConfig guideConfig = new DialogContentConfig();
        guideConfig.label = AppContext.getContext().getString(R.string.permission_title);
        guideConfig.tag = replaceAppName(AppContext.getContext().getString(R.string.permission_camera_setting_subtitle), AppName);
        guideConfig.placeholder = replaceAppName(AppContext.getContext().getString(R.string.permission_camera_setting_content), AppName);
        permissionGroup.settingConfig = guideConfig;
        checkAndRequest(activity, permissionGroup, callback, TYPE_CAMERA);
    }

    /**
     * 先申请存储，然后申请相机
     */
    public static void requestStorageThenCamera(final FragmentActivity activity, final Callback resultCallback) {
        // Chains two requests. Camera is asked for only after storage is granted, and
        // resultCallback fires only when both are granted. Either denial shows a toast and ends
        // the chain without calling resultCallback.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        requestStoragePermission(activity, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permission) {
                // This runs inside the storage grant callback, so the camera overlay appears only
                // after the storage overlay has been removed by onRequestResult.
                PermissionUtil.requestCameraPermission(activity, new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permission) {
                        if (resultCallback != null) {
                            resultCallback.onResult();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permission, List<String> notPermission) {
                        ToastUtils.showShortToast("使用该功能需要相机权限！");
                    }
                });
            }

            @Override
            public void onDenied(List<String> permission, List<String> notPermission) {
                ToastUtils.showShortToast("使用该功能需要存储权限！");
            }
        });
    }

    /**
     * 检查权限，已全部授予则直接回调，否则申请权限
     *
     * @param activity        当前activity
     * @param permissionGroup 申请的权限
     * @param callback        结果回调
     * @param type            权限说明类型
     */
    public static void checkAndRequest(final FragmentActivity activity, final PermissionGroup permissionGroup,
                                       final PermissionCallback callback, final int type) {
        // A destroyed activity, a null callback or a null group all return without any callback,
        // so a caller waiting on a result will not hear back.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (callback == null || permissionGroup == null) {
            return;
        }

        // The lambda receives the granted and not-granted lists for the group's permissions; only
        // grant decides the outcome.
        EPermission.checkPermission(activity, (grant, notGrant) -> {
            boolean granted;
            // 检查是否已经获取所有权限
            if (permissionGroup.permissions != null) {
                granted = true;
                for (String permission : permissionGroup.permissions) {
                    // Every requested permission must appear in grant. Example: storage asks for
                    // WRITE and READ. If grant holds only READ, WRITE is missing, so granted
                    // becomes false, the loop stops, and requestPermissions runs with the same
                    // group and type.
                    if (!Arrays.asList(grant).contains(permission)) {
                        granted = false;
                        break;
                    }
                }
            } else {
                // A group with no permission array counts as fully granted and reports success
                // straight away.
                granted = true;
            }
            //为true则已获取所有权限，进入逻辑处理
            if (granted) {
                // 已经获取权限，可以直接进入业务操作
                notifyGranted(callback);
            } else {
                // 没有获取所有权限，则申请权限
                PermissionUtil.requestPermissions(activity, permissionGroup, callback, type);
            }

        }, permissionGroup.permissions);
    }

    /**
     * Forwards to notifyAlreadyGranted; the callback must be non-null, because nothing on this
     * path checks it.
     */
    public static void notifyGranted(PermissionCallback callback) {
        notifyAlreadyGranted(callback);
    }

    /**
     * 申请权限
     *
     * @param permissionGroup 申请的权限
     * @param callback        结果回调
     * @param type            权限说明类型
     */
    public static void requestPermissions(final FragmentActivity activity, final PermissionGroup permissionGroup,
                                          final PermissionCallback callback, final int type) {
        // The overlay for type is attached synchronously before EPermission is asked, and
        // onRequestResult is where it is taken down again.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (callback == null || permissionGroup == null) {
            return;
        }
        showPermissionOverlay(activity, type);
        // EPermission's three result values are forwarded unchanged to onRequestResult, where the
        // third is received as the boolean state.
        EPermission.requestPermission(activity, (grantPermissions, notGrantPermissions, notAskPermissions) -> PermissionUtil.onRequestResult(activity, permissionGroup, callback, grantPermissions, notGrantPermissions, notAskPermissions), permissionGroup);
    }

    /**
     * A completion signal with no outcome. The first-start helpers fire it on both grant and
     * denial, while requestStorageThenCamera fires it only when everything is granted.
     */
    public interface Callback {
        void onResult();
    }

    /**
     * 获取权限 回调
     */
    public static void onRequestResult(final FragmentActivity activity, final PermissionGroup permissionGroup, PermissionCallback callback, PermissionGroup[] grantPermissions,
                                       PermissionGroup[] notGrantPermissions, boolean state) {
        // The overlay is removed first, whatever the outcome.
        hidePermissionOverlay(activity);
        // 本次申请的权限在未授予列表中则回调未授权，否则回调已授权
        if (notGrantPermissions != null && notGrantPermissions.length > 0) {
            for (PermissionGroup permission : notGrantPermissions) {
                // A not-granted group matches the request when its permissions array is the same
                // array object as the requested one (reference equality, not content), or when its
                // non-empty name equals the requested name. The first match reports onDenied and
                // returns. With no match, including a null or empty not-granted array, onGranted
                // is reported. Both calls pass null lists.
                if ((permission.permissions != null && permissionGroup.permissions == permission.permissions)
                        || (!TextUtils.isEmpty(permission.name)
                        && permission.name.equals(permissionGroup.name))) {
                    // 权限未同意，通知上层
                    callback.onDenied(null, null);
                    return;
                }
            }
        }
        // 通知上层，已授权
        callback.onGranted(null);
    }

    /**
     * Reports success with a null list; callers must pass a non-null callback.
     */
    public static void notifyAlreadyGranted(PermissionCallback callback) {
        callback.onGranted(null);
    }

    /**
     * Adds an explanatory panel for the given type over the activity's content frame. Unknown
     * types, a missing window or decor view, or a content view that is not a FrameLayout leave the
     * screen unchanged.
     */
    public static void showPermissionOverlay(final FragmentActivity activity, int type) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        int resId = 0;
        String title = null;
        String desc = null;
        switch (type) {
            case TYPE_STORAGE:
                resId = R.drawable.pms_icon_storage;
                title = "我们将申请存储权限";
                desc = "对您已经进行过扫描的文件进行保存，方便您后续的结果回看，且能够让您保存文件至相册";
                break;
            case TYPE_CAMERA:
                resId = R.drawable.pms_icon_camera;
                title = "我们将申请相机权限";
                desc = "您将使用相机对文件进行拍摄，以达成您需要的功能目的（如转电子版等）";
                break;
            case TYPE_PHONE:
                resId = R.drawable.pms_icon_phone;
                title = "我们将申请设备权限";
                desc = "对您的设备进行确认，以确认您的会员身份信息";
                break;
            case TYPE_LOCATION:
                resId = R.drawable.pms_icon_location;
                title = "我们将申请定位权限";
                desc = "为了能否定位您的位置便于您使用地图进行亩数测量";
                break;
            case TYPE_AUDIO:
                resId = R.drawable.pms_icon_audio;
                title = "我们将申请麦克风权限";
                desc = "需要开放麦克风权限，更好的提供录音翻译等功能服务";
                break;
            default:
                break;
        }
        // For any type the switch does not list, resId stays 0 and the texts stay null, which ends
        // the method here.
        if (resId == 0 || title == null || desc == null) {
            return;
        }
        View view = decorView.findViewById(android.R.id.content);
        if (!(view instanceof FrameLayout)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout frameLayout = (FrameLayout) view;
        // Inflated with the frame as parent for layout params but not attached, then added
        // explicitly with MATCH_PARENT in both directions. As the last child it draws over the
        // existing content. Each call adds another panel, with no check for one already present.
        View permissionView = inflater.inflate(R.layout.layout_permission_add, frameLayout, false);
        ImageView imageView = permissionView.findViewById(R.id.iv_add);
        TextView tvTitle = permissionView.findViewById(R.id.tv_title);
        TextView tvDesc = permissionView.findViewById(R.id.tv_desc);
        imageView.setImageResource(resId);
        tvTitle.setText(title);
        tvDesc.setText(desc);
        frameLayout.addView(permissionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Finds the panel by fl_permission_add_view inside the content frame and removes it; when no
     * such view exists the call does nothing. findViewById returns only the first match, so one
     * call removes at most one panel.
     */
    public static void removePermissionOverlay(final FragmentActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        View view = decorView.findViewById(android.R.id.content);
        if (!(view instanceof FrameLayout)) {
            return;
        }
        View permissionView = view.findViewById(R.id.fl_permission_add_view);
        if (permissionView == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) view;
        frameLayout.removeView(permissionView);
    }

    /**
     * Alias that every caller in this class uses to take the overlay down.
     */
    public static void hidePermissionOverlay(final FragmentActivity activity) {
        removePermissionOverlay(activity);
    }

    /**
     * 打开隐私政策主页面
     */
    public static void openUserSecretPage() {
        // Every open*Page method builds the same WebConfig: title bar shown, dark status-bar text,
        // opaque background and common params not appended. They differ only in the title resource
        // and the AppUrls address.
        WebConfig webConfig = WebConfig.create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_user_secret)
                .appendCommonParams(false);
        ActivityLauncher.openH5Page(AppUrls.getPrivacyUrl(), webConfig);
    }

    /**
     * 打开隐私政策摘要页面
     */
    public static void openSummarySecretPage() {
        WebConfig webConfig = WebConfig.create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_summary_secret)
                .appendCommonParams(false);
        ActivityLauncher.openH5Page(AppUrls.getPrivacySummaryUrl(), webConfig);
    }

    /**
     * 打开青少年个人信息保护协议
     */
    public static void openYouthSecretPage() {
        WebConfig webConfig = WebConfig.create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_youth_user_secret)
                .appendCommonParams(false);
        ActivityLauncher.openH5Page(AppUrls.getTeenagerProtocolUrl(), webConfig);
    }

    /**
     * 打开用户协议
     */
    public static void openUserAgreementPage() {
        WebConfig webConfig = WebConfig.create()
                .showTitleBar(true)
                .statusBarFontDark(true)
                .bgTransparent(false)
                .title(R.string.str_user_agree)
                .appendCommonParams(false);
        ActivityLauncher.openH5Page(AppUrls.getUserProtocolUrl(), webConfig);
    }

    /**
     * Returns originStr unchanged when either argument is empty. Otherwise every occurrence of
     * replaceHolder becomes the app_name string. replaceAll treats replaceHolder as a regular
     * expression and app_name as a replacement pattern. Example: with holder "H" and app_name
     * "Demo", "H uses H" becomes "Demo uses Demo".
     */
    public static String replaceAppName(String originStr, String replaceHolder) {
        if (TextUtils.isEmpty(originStr) || TextUtils.isEmpty(replaceHolder)) {
            return originStr;
        }
        String replaceStr = AppContext.getContext().getString(R.string.app_name);
        String result = originStr.replaceAll(replaceHolder, replaceStr);
        return result;
    }

    /**
     * 显示隐私政策弹框
     */
    public static void checkPrivacyPolicy(final FragmentActivity activity, final PermissionCallback callback) {
        // A null activity is treated as consent and reports onGranted straight away, without any
        // dialog.
        if (activity == null) {
            // activity为空时直接回调已授权
            if (callback != null) {
                callback.onGranted(null);
            }
            return;
        }
        // Any exception thrown while building or showing the dialog is printed and swallowed, and
        // the callback then receives no result.
        try {
            // 通过EPermission库回调逻辑
            showPrivacyPolicyDialog(activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐私政策弹框
     */
    public static void showPrivacyPolicyDialog(final FragmentActivity activity, final PermissionCallback callback) {
        //意外释放
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Stored consent skips the whole dialog setup. callback must be non-null here, because
        // notifyAlreadyGranted calls it unchecked.
        boolean isPrivacyAgreed = PermissionPrefs.isPrivacyPermissionGranted();
        if (isPrivacyAgreed) {
            // 用户同意了隐私政策
            notifyAlreadyGranted(callback);
            return;
        }
        // PolicyInfo supplies every text for both the main dialog and the retention dialog below.
        PolicyInfo policyInfo = buildPolicyInfo();
        // 1.创建和设置SDK所需参数
        PrivacyConfig privacyConfig = new PrivacyConfig();

        // 2.处理隐私政策弹框
        PrivacyDialogConfig privacyDialogConfig = new PrivacyDialogConfig();
        privacyDialogConfig.label = policyInfo.title;
        privacyDialogConfig.text = policyInfo.text;
        privacyDialogConfig.placeholder = policyInfo.replaceHolder;
        privacyDialogConfig.privacyPolicyTitle = policyInfo.privacyPolicyText;
        privacyDialogConfig.userAgreementTitle = policyInfo.userAgreementText;
        privacyDialogConfig.dialogTitle = policyInfo.supplementText;
        privacyDialogConfig.teenagerTitle = policyInfo.teenagerText;
        privacyDialogConfig.privacySummaryTitle = policyInfo.privacySummaryText;

        // The custom dialog gets the UI config now and the full PrivacyConfig later, once the
        // warning config is attached. The UI config also holds a reference back to this dialog,
        // with useCustomDialog set.
        CleanPmsPrivacyDialog cleanPmsPrivacyDialog = new CleanPmsPrivacyDialog();
        cleanPmsPrivacyDialog.setBoldText("请您阅读并同意《隐私政策》、《用户协议》与《青少年个人信息保护协议》,我们也向您提供《隐私协议摘要》");
        cleanPmsPrivacyDialog.setUiConfig(privacyDialogConfig);

        privacyDialogConfig.dialog = cleanPmsPrivacyDialog;
        privacyDialogConfig.useCustomDialog = true;

        Resources resources = activity.getResources();
        // The link list, button texts and top margin are set only when resources are available;
        // otherwise those fields keep their defaults.
        if (null != resources) {
            ArrayList<CustomLink> customLinkList = new ArrayList<>(3);
            CustomLink customLinkStorage = new CustomLink();
            customLinkStorage.description = resources.getString(R.string.policy_storage_des);
            customLinkStorage.name = resources.getString(R.string.policy_storage_name);
            customLinkStorage.icon = resources.getDrawable(R.drawable.pms_icon_storage);
            customLinkList.add(customLinkStorage);

            CustomLink customLinkCamera = new CustomLink();
            customLinkCamera.description = resources.getString(R.string.policy_camera_des);
            customLinkCamera.name = resources.getString(R.string.policy_camera_name);
            customLinkCamera.icon = resources.getDrawable(R.drawable.pms_icon_camera);
            customLinkList.add(customLinkCamera);

            // customLinks refers to the same list object, so the phone entry added next also
            // appears. The final list holds storage, camera and phone, in that order.
            privacyDialogConfig.customLinks = customLinkList;

            CustomLink customLinkPhone = new CustomLink();
            customLinkPhone.description = resources.getString(R.string.policy_phone_des);
            customLinkPhone.name = resources.getString(R.string.policy_phone_name);
            customLinkPhone.icon = resources.getDrawable(R.drawable.pms_icon_phone);
            customLinkList.add(customLinkPhone);

            // 隐私政策弹框，拒绝按钮
            privacyDialogConfig.tag = resources.getString(R.string.policy_disagree);

            // 隐私政策弹框，同意按钮文字
            privacyDialogConfig.description = resources.getString(R.string.policy_agree);

            // getDimension returns pixels as a float, and the cast truncates toward zero.
            privacyDialogConfig.marginTop = (int) resources.getDimension(R.dimen.default_fivedp);

            privacyDialogConfig.layoutId = (int) resources.getDimension(R.dimen.default_fivedp);
        }

        // The retention dialog reuses the title, placeholder and link titles but shows
        // retentionText instead. It gets no custom dialog, links or button texts here.
        PrivacyDialogConfig privacyDialogConfigWarning = new PrivacyDialogConfig();
        // 3.处理隐私政策-保留弹框(二次弹框)
        privacyDialogConfigWarning.label = policyInfo.title;
        privacyDialogConfigWarning.text = policyInfo.retentionText;
        privacyDialogConfigWarning.placeholder = policyInfo.replaceHolder;
        privacyDialogConfigWarning.privacyPolicyTitle = policyInfo.privacyPolicyText;
        privacyDialogConfigWarning.userAgreementTitle = policyInfo.userAgreementText;
        privacyDialogConfigWarning.privacySummaryTitle = policyInfo.privacySummaryText;

        privacyConfig.privacyUIConfig = privacyDialogConfig;
        privacyConfig.privacyWarningUIConfig = privacyDialogConfigWarning;
        privacyConfig.userFromUpdateShow = false;
        privacyConfig.forceShow = true;
        // 4.加载隐私政策自定义弹框
        cleanPmsPrivacyDialog.setPrivacyConfig(privacyConfig);
        // 5.调用弹框接口
        EPermission.checkAndShowPrivacyDialogIfNeed(activity, privacyConfig, new OnPrivacyCallback() {
            @Override
            public void onError() {
            }

            /**
             * 同意隐私政策
             */
            @Override
            public void onPrivacyAndProtocolAgreed() {
                // 保存结果，通知上层，已经同意
                PermissionPrefs.setPrivacyPermissionGranted(true);
                // Consent is saved before this point, so the next call skips the dialog at
                // isPrivacyPermissionGranted. First-launch stats and SDK initialization run only
                // after agreement and before the callback is notified.
                LaunchStats.recordFirstLaunch();
                SdkInitializer.initAll(AppContext.getApplication());
                notifyGranted(callback);
            }

            /**
             * 弹框点击拒绝按钮
             */
            @Override
            public void onDisagreeClick() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // 关闭页面
                activity.finish();
            }

            /**
             * 点击隐私政策
             */
            @Override
            public void onPrivacyPolicyClick() {
                // Each link handler checks the activity first, so no page is opened from a
                // destroyed screen.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                openUserSecretPage();
            }

            /**
             * 点击用户协议
             */
            @Override
            public void onUserProtocolClick() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                openUserAgreementPage();
            }

            /**
             * 隐私政策摘要
             */
            @Override
            public void onPrivacySummaryClick() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                openSummarySecretPage();
            }

            /**
             * 青少年协议
             */
            @Override
            public void onTeenagerProtocolClick() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                openYouthSecretPage();
            }

            /**
             * 点击同意按钮
             */
            @Override
            public void onAgreeClick() {
            }
        });
    }

    /**
     * Assembles every privacy text from resources. policy_content_new is formatted with
     * AppConfig.appName twice, parsed as HTML and flattened to a String, which keeps the visible
     * text and drops styling spans. Both link fields are left null; pages open through the click
     * handlers in showPrivacyPolicyDialog.
     */
    public static PolicyInfo buildPolicyInfo() {
        PolicyInfo policyInfo = new PolicyInfo();
        policyInfo.title = AppContext.getContext().getString(R.string.policy_title);
        String appName = AppConfig.appName;
        policyInfo.text = String.valueOf(Html.fromHtml(AppContext.getContext().getString(R.string.policy_content_new, appName, appName)));
        policyInfo.replaceHolder = AppContext.getContext().getString(R.string.policy_replace_holder);
        policyInfo.privacyPolicyText = AppContext.getContext().getString(R.string.policy_privacy_text);
        policyInfo.userAgreementText = AppContext.getContext().getString(R.string.policy_user_agreement_text);
        policyInfo.teenagerText = AppContext.getContext().getString(R.string.policy_youth_privacy_text);
        policyInfo.privacySummaryText = AppContext.getContext().getString(R.string.policy_summary_text);
        policyInfo.privacyPolicyLink = null;
        policyInfo.userAgreementLink = null;
        policyInfo.retentionText = AppContext.getContext().getString(R.string.policy_retention_text);
        policyInfo.appNameHolder = AppContext.getContext().getString(R.string.policy_appname_holder);
        policyInfo.supplementText = AppContext.getContext().getString(R.string.policy_request_permission);
        return policyInfo;
    }
}
