/*
 * Shows three kinds of dialog as fragments in a FragmentActivity: the setting-guide dialog, the
 * permission-explanation dialog and the privacy-agreement dialogs. It also builds the localized
 * texts and drawables that the two permission dialogs display. Each show method checks the
 * activity and its FragmentManager, dismisses a dialog already added under the same fixed tag,
 * reuses a dialog from the caller's config or creates a default one, attaches a listener, commits
 * the add with state loss allowed and records a statistics event. The privacy methods wrap the
 * caller's OnPrivacyCallback in an InnerPrivacyCallback that tracks clicks and, on agreement,
 * stores the accepted state in PermissionPrefs and PermissionFlow. Declining the plain or tab
 * privacy dialog opens the privacy warning dialog through showPrivacy, and that dialog's buttons
 * close all three privacy tags.
 */
package com.galdetix.epermission;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyTabDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyWarningDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsSettingDialog;
import com.galdetix.permissionsdk.ui.dialog.PmsWarningDialog;

import app.guard.PermissionFlow;

import app.util.Logger;

import permission.PermissionGroup;

import privacy.model.DialogContentConfig;

import privacy.ui.ActivityStateUtils;
import privacy.ui.PermissionPrefs;
import privacy.ui.PermissionStatistics;
import privacy.ui.PrivacyTextBuilder;

/**
 * Holds only static members and no instance state. Dialog state lives in the FragmentManager under
 * the tag strings, in the configs stored on a PermissionGroup, and in the PrivacyConfig the caller
 * passes in.
 */
public class PermissionDialogHelper {
    /**
     * Token that createWarningInfo and createSettingInfo replace with the app name from
     * PrivacyTextBuilder in each text they build. For example, "#APPNAME# uses the camera" with
     * the app name "Demo" becomes "Demo uses the camera".
     */
    public static final String appNamePlaceholder = "#APPNAME#";

    /**
     * 显示引导用户去设置页开启权限的弹框，已显示的同名弹框会先被关闭
     */
    public static void showSettingDialog(final FragmentActivity fragmentActivity, final int dialogType, final PermissionGroup permissionGroup, final OnConfirmClickListener confirmClickListener) {
        // The listener is checked first, and it is the only failed precondition here that is
        // logged. A dead activity, a null group or a null FragmentManager each return silently
        // without showing anything.
        if (confirmClickListener == null) {
            Logger.logError("method:showSettingDialog, listener == null");
            return;
        }

        if (!ActivityStateUtils.isActivityAlive(fragmentActivity)) {
            return;
        }
        if (permissionGroup == null) {
            return;
        }
        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (null == fragmentManager) {
            return;
        }
        try {
            // The cast treats any fragment under this tag as an AbstractPmsDialog. A fragment of
            // another type there throws ClassCastException, which the catch at the end prints. An
            // existing dialog is dismissed only when isViewCreated() is true.
            AbstractPmsDialog pmsSettingDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsSettingDialog");
            if (pmsSettingDialog != null && pmsSettingDialog.isViewCreated()) {
                pmsSettingDialog.dismissAllowingStateLoss();
            }

            // Texts are rebuilt on each call from the group's first permission and dialogType. The
            // result always becomes defaultConfig below, even when the group already holds an
            // older config.
            final DialogContentConfig dialogContentConfig = createSettingInfo(fragmentActivity, permissionGroup, dialogType);

            // The group's settingConfig is filled only when it is empty. A config set earlier by
            // the caller, or stored by a previous call, is kept and wins over the generated one.
            if (permissionGroup.settingConfig == null) {
                permissionGroup.settingConfig = dialogContentConfig;
            }
            // A dialog instance carried inside the group's config is reused as is. Only when none
            // is present is a PmsSettingDialog created and given the type and the group's config.
            if (permissionGroup.settingConfig != null) {
                pmsSettingDialog = permissionGroup.settingConfig.dialog;
            } else {
                pmsSettingDialog = null;
            }

            if (pmsSettingDialog == null) {
                pmsSettingDialog = new PmsSettingDialog();
                ((PmsSettingDialog) pmsSettingDialog).setDialogType(dialogType);
                ((PmsSettingDialog) pmsSettingDialog).setConfig(permissionGroup.settingConfig);
            }

            // The listener and default texts are assigned on every call, including on a reused
            // caller-supplied dialog, so they reflect this call's arguments rather than an earlier
            // one's.
            pmsSettingDialog.deprecatedConfirmListener = confirmClickListener;
            pmsSettingDialog.defaultConfig = dialogContentConfig;

            // commitAllowingStateLoss lets the add proceed after onSaveInstanceState, where
            // commit() would throw IllegalStateException. In exchange, the added dialog may be
            // lost if the activity state is restored later.
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(pmsSettingDialog, "PmsSettingDialog");
            beginTransaction.commitAllowingStateLoss();

            // One show event is tracked per permission in the group, all with the same dialog
            // name, type and scene. For example, a group holding CAMERA and RECORD_AUDIO records
            // two events, while a null or empty array records none.
            if (permissionGroup.getPermissions() != null && permissionGroup.getPermissions().length > 0) {
                String[] permissions = permissionGroup.getPermissions();
                for (int i = 0; i < permissions.length; i++) {
                    PermissionStatistics.trackShow(fragmentActivity, permissions[i], "setting_dialog",dialogType,permissionGroup.scene);
                }
            }

        } catch (Throwable throwable) {
            // Any failure while finding, building or adding the dialog is only printed. The
            // confirm listener receives no signal that the dialog did not appear.
            throwable.printStackTrace();
        }
    }

    /**
     * 显示权限说明弹框，已显示的同名弹框会先被关闭
     */
    public static void showWarningDialog(final FragmentActivity fragmentActivity, final int dialogType, final PermissionGroup permissionGroup, final OnConfirmClickListener confirmClickListener) {
        // Same guard order and reuse rules as showSettingDialog. The differences are that it is
        // keyed on the "PmsWarningDialog" tag and the group's warningConfig, and its texts come
        // from createWarningInfo.
        if (confirmClickListener == null) {
            Logger.logError("method:showWarningDialog, listener == null");
            return;
        }

        if (!ActivityStateUtils.isActivityAlive(fragmentActivity)) {
            return;
        }
        if (permissionGroup == null) {
            return;
        }
        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            AbstractPmsDialog warningDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag("PmsWarningDialog");
            if (warningDialog != null && warningDialog.isViewCreated()) {
                warningDialog.dismissAllowingStateLoss();
            }

            final DialogContentConfig dialogContentConfig = createWarningInfo(fragmentActivity, permissionGroup, dialogType);

            // warningConfig is stored only when empty, so it keeps the texts of the first call.
            // For example, a first call with dialogType 1 stores the first-stage texts. A later
            // call with dialogType 2 still passes those stored texts to setConfig, while
            // defaultConfig gets the second-stage texts.
            if (permissionGroup.warningConfig == null) {
                permissionGroup.warningConfig = dialogContentConfig;
            }
            if (permissionGroup.warningConfig != null) {
                warningDialog = permissionGroup.warningConfig.dialog;
            } else {
                warningDialog = null;
            }

            if (warningDialog == null) {
                warningDialog = new PmsWarningDialog();
                ((PmsWarningDialog) warningDialog).setDialogType(dialogType);
                ((PmsWarningDialog) warningDialog).setConfig(permissionGroup.warningConfig);
            }

            // Set on each call, so a dialog reused from warningConfig gets this call's listener
            // and freshly built texts.
            warningDialog.deprecatedConfirmListener = confirmClickListener;
            warningDialog.defaultConfig = dialogContentConfig;

            // The add is committed with state loss allowed for the same reason as in
            // showSettingDialog.
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(warningDialog, "PmsWarningDialog");
            beginTransaction.commitAllowingStateLoss();

            // Tracked once per permission under "warning_dialog", with the same type and scene for
            // each.
            if (permissionGroup.getPermissions() != null && permissionGroup.getPermissions().length > 0) {
                String[] permissions = permissionGroup.getPermissions();
                for (int i = 0; i < permissions.length; i++) {
                    PermissionStatistics.trackShow(fragmentActivity, permissions[i], "warning_dialog",dialogType,permissionGroup.scene);
                }
            }

        } catch (Throwable throwable) {
            // Failures are printed only; the listener is not notified.
            throwable.printStackTrace();
        }
    }

    /**
     * 根据权限组的第一个权限生成权限说明弹框的文字和图片
     */
    public static DialogContentConfig createWarningInfo(Context fragmentActivity, final PermissionGroup permissionGroup, final int dialogType) {
        // Returns null, not an empty config, when the group or the context is null.
        if (permissionGroup == null) {
            return null;
        }
        if (null == fragmentActivity) {
            return null;
        }
        // Only dialogType 1 selects the first-stage texts. Any other value, including 0 or a
        // negative number, selects the second-stage texts.
        boolean isFirstDialog = (dialogType == 1);
        String name = "";
        String description = "";
        CharSequence descriptionName = "";
        Drawable icon = null;
        Drawable bgIcon = null;
        String permission = "";
        // The permission is the first entry of the permissions array. It falls back to the single
        // permission field when the array is null or empty, so later entries of the array never
        // affect the texts.
        if (permissionGroup.permissions != null && permissionGroup.permissions.length > 0) {
            permission = permissionGroup.permissions[0];
        } else {
            permission = permissionGroup.permission == null ? "" : permissionGroup.permission;
        }
        // permissions[0] can itself be null. Switching on a null String throws
        // NullPointerException, so null is turned into "" and takes the default branch.
        if (permission == null) {
            permission = "";
        }
        Resources resources = fragmentActivity.getResources();
        String appName = PrivacyTextBuilder.getAppName(fragmentActivity);
        // Related permissions share a branch. Both storage permissions, both location permissions
        // and seven telephony permissions each map to one set of texts and drawables.
        switch (permission) {
            case Manifest.permission.CAMERA:
                name = resources.getString(R.string.ep_camera_pms_name);
                descriptionName = resources.getString(R.string.ep_camera_pms_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_camera_pms_warning_desc1) : resources.getString(R.string.ep_camera_pms_warning_desc2);
                // Resources.getDrawable(int) without a theme still returns the drawable but is
                // deprecated from API 22 on.
                icon = resources.getDrawable(R.drawable.pms_icon_camera);
                bgIcon = resources.getDrawable(R.drawable.pms_bg_camera);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                name = resources.getString(R.string.ep_storage_pms_name);
                descriptionName = isFirstDialog ? resources.getString(R.string.ep_storage_pms_desc_name) : resources.getString(R.string.ep_storage_pms_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_storage_pms_warning_desc1) : resources.getString(R.string.ep_storage_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_storage);
                bgIcon = resources.getDrawable(R.drawable.pms_bg_stroage);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                name = resources.getString(R.string.ep_location_pm_name);
                descriptionName = isFirstDialog ? resources.getString(R.string.ep_location_pm_desc_name) : resources.getString(R.string.ep_location_pm_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_location_pm_warning_desc1) : resources.getString(R.string.ep_location_pm_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_location);
                bgIcon = resources.getDrawable(R.drawable.pms_bg_location);
                break;
            case Manifest.permission.RECORD_AUDIO:
                name = resources.getString(R.string.ep_audio_pms_name);
                descriptionName = isFirstDialog ? resources.getString(R.string.ep_audio_pms_desc_name) : resources.getString(R.string.ep_audio_pms_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_audio_pms_warning_desc1) : resources.getString(R.string.ep_audio_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_audio);
                bgIcon = resources.getDrawable(R.drawable.pms_bg_audio);
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
                name = resources.getString(R.string.ep_device_pms_name);
                descriptionName = resources.getString(R.string.ep_device_pms_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_device_pms_warning_desc1) : resources.getString(R.string.ep_device_pms_warning_desc2);
                icon = resources.getDrawable(R.drawable.pms_icon_phone);
                bgIcon = resources.getDrawable(R.drawable.pms_bg_phone);
                break;
            // Any unlisted permission, including MANAGE_EXTERNAL_STORAGE and the empty string,
            // lands here. It gets generic texts, no icon and no background, and an empty
            // description unless it is the first dialog.
            default:
                name = resources.getString(R.string.ep_default_pms_name);
                descriptionName = resources.getString(R.string.ep_default_pms_desc_name);
                description = isFirstDialog ? resources.getString(R.string.ep_default_pms_warning_desc1) : "";
                break;
        }

        DialogContentConfig warningDialogInfo = new DialogContentConfig();

        // A first-stage dialog is titled with the permission name; later stages use the shared
        // title. For example, CAMERA with dialogType 2 gives label ep_pms_desc_title, tag
        // ep_camera_pms_desc_name and placeholder ep_camera_pms_warning_desc2, each with the app
        // name filled in.
        warningDialogInfo.label = isFirstDialog ? name : resources.getString(R.string.ep_pms_desc_title);
        // descriptionName is declared as CharSequence, hence the toString() before replaceAll. The
        // placeholder is read as a regular expression, but it holds only letters and # signs, so
        // it matches literally.
        warningDialogInfo.tag = descriptionName.toString().replaceAll(appNamePlaceholder, appName);
        warningDialogInfo.placeholder = description.replaceAll(appNamePlaceholder, appName);
        // Both drawables stay null when the default branch ran.
        warningDialogInfo.iconDrawable = icon;
        warningDialogInfo.backgroundDrawable = bgIcon;
        return warningDialogInfo;
    }

    /**
     * 根据权限组的第一个权限生成设置弹框的文字内容
     */
    public static DialogContentConfig createSettingInfo(final Context fragmentActivity, PermissionGroup permissionGroup, final int dialogType) {

        // Same null handling and permission selection as createWarningInfo, but only texts are
        // produced and no drawables.
        if (permissionGroup == null) {
            return null;
        }
        if (null == fragmentActivity) {
            return null;
        }

        // As in createWarningInfo, only dialogType 1 picks the title1/desc1 resources; every other
        // value picks title2/desc2.
        boolean isFirstDialog = (dialogType == 1);

        String name = "";
        String description = "";
        String permission = "";
        if (permissionGroup.permissions != null && permissionGroup.permissions.length > 0) {
            permission = permissionGroup.permissions[0];
        } else {
            permission = permissionGroup.permission == null ? "" : permissionGroup.permission;
        }
        if (permission == null) {
            permission = "";
        }

        Resources resources = fragmentActivity.getResources();
        String appName = PrivacyTextBuilder.getAppName(fragmentActivity);

        // Unlike createWarningInfo, MANAGE_EXTERNAL_STORAGE joins the storage branch here. The
        // default branch also has separate texts for both stages instead of an empty second-stage
        // description.
        switch (permission) {
            case Manifest.permission.CAMERA:
                name = isFirstDialog ? resources.getString(R.string.ep_camera_pms_setting_title1) : resources.getString(R.string.ep_camera_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_camera_pms_setting_desc1) : resources.getString(R.string.ep_camera_pms_setting_desc2);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                name = isFirstDialog ? resources.getString(R.string.ep_storage_pms_setting_title1) : resources.getString(R.string.ep_storage_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_storage_pms_setting_decs1) : resources.getString(R.string.ep_storage_pms_setting_decs2);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                name = isFirstDialog ? resources.getString(R.string.ep_loctation_pms_setting_title1) : resources.getString(R.string.ep_loctation_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_loctation_pms_setting_desc1) : resources.getString(R.string.ep_loctation_pms_setting_desc2);
                break;
            case Manifest.permission.RECORD_AUDIO:
                name = isFirstDialog ? resources.getString(R.string.ep_audio_pms_setting_title1) : resources.getString(R.string.ep_audio_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_audio_pms_setting_desc1) : resources.getString(R.string.ep_audio_pms_setting_desc2);
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.ADD_VOICEMAIL:
                name = isFirstDialog ? resources.getString(R.string.ep_device_pms_setting_title1) : resources.getString(R.string.ep_device_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_device_pms_setting_desc1) : resources.getString(R.string.ep_device_pms_setting_desc2);
                break;
            default:
                name = isFirstDialog ? resources.getString(R.string.ep_default_pms_setting_title1) : resources.getString(R.string.ep_default_pms_setting_title2);
                description = isFirstDialog ? resources.getString(R.string.ep_default_pms_setting_desc1) : resources.getString(R.string.ep_default_pms_setting_desc2);
                break;
        }

        DialogContentConfig warningDialogInfo = new DialogContentConfig();
        // The title is the same generic one for every permission; the per-permission title goes
        // into tag. Both texts get the app name, so "#APPNAME# needs..." with the app name
        // "Demo" becomes "Demo needs...".
        warningDialogInfo.label = resources.getString(R.string.ep_pms_desc_title);
        warningDialogInfo.tag = name.replaceAll(appNamePlaceholder, appName);
        warningDialogInfo.placeholder = description.replaceAll(appNamePlaceholder, appName);
        return warningDialogInfo;
    }


    /**
     * 显示隐私协议弹框
     */
    public static void showPrivacyDialog(final FragmentActivity activity, final PrivacyConfig privacyConfig, final OnPrivacyCallback onPrivacyListener) {
        // Unlike the permission dialogs, there is no listener check. A null OnPrivacyCallback is
        // accepted, and each forward below tests it before calling.
        if (!ActivityStateUtils.isActivityAlive(activity)) {
            Logger.logError("method: showPrivacyDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null == fragmentManager) {
            Logger.logError("method: showPrivacyDialog, FragmentManager == null");
            return;
        }

        // Wrapper handed to the dialog. Each link click records a click event under
        // "privacy_dialog" with its own # key, then forwards to the caller.
        InnerPrivacyCallback deprecatedConfirmListener = new InnerPrivacyCallback() {
            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onPrivacyPolicyClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#privacy");
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#protocol");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onUserProtocolClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#teenager");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onTeenagerProtocolClick();
                }

            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#privacySummary");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacySummaryClick();
                }
            }

            // Agreeing records the click and the agreement, updates the stored state, closes this
            // dialog, then calls onAgreeClick followed by onPrivacyAndProtocolAgreed. One tap
            // therefore produces two caller callbacks, in that order.
            @Override
            public void onPositiveClick(View view) {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#known");
                PermissionStatistics.trackPrivacyAgree(activity);

                // The preference and PermissionFlow are written before any callback runs, so code
                // in the callbacks already sees privacy as accepted.
                PermissionPrefs.putBoolean("show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyAccepted(true);
                dismissDialog(activity, "PmsPrivacyDialog");
                if (onPrivacyListener != null) {
                    onPrivacyListener.onAgreeClick();
                }
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyAndProtocolAgreed();
                }
            }

            // Declining neither closes this dialog nor calls the caller. It opens the privacy
            // warning dialog on top through showPrivacy, and that dialog's buttons dismiss this
            // tag as well.
            @Override
            public void onNegativeClick(View view) {

                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#close");

                // Passes the same config and callback captured by this method, so the warning
                // dialog reports to the same caller.
                showPrivacy(activity,privacyConfig,onPrivacyListener);
            }
        };

        // An existing dialog under this tag is dismissed only when its view has been created.
        try {
            AbstractPmsDialog privacyDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag("PmsPrivacyDialog");
            if (privacyDialog != null && privacyDialog.isViewCreated()) {
                privacyDialog.dismissAllowingStateLoss();
            }
            // The instance found by tag is discarded and never reused. The dialog shown comes from
            // privacyUIConfig or is created new.
            privacyDialog = null;
            if (privacyConfig != null && privacyConfig.privacyUIConfig != null) {
                privacyDialog = privacyConfig.privacyUIConfig.dialog;
            }
            // Only a newly created PmsPrivacyDialog receives privacyConfig here, which may be
            // null. A caller-supplied dialog is not given the config by this method.
            if (privacyDialog == null) {
                privacyDialog = new PmsPrivacyDialog();
                ((PmsPrivacyDialog) privacyDialog).setPrivacyConfig(privacyConfig);
            }
            // Replaces any listener already set on a reused caller-supplied dialog.
            privacyDialog.deprecatedConfirmListener = deprecatedConfirmListener;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(privacyDialog, "PmsPrivacyDialog");
            fragmentTransaction.commitAllowingStateLoss();

            // The commit is asynchronous, so the show event is recorded before the dialog is
            // actually on screen.
            PermissionStatistics.trackShowEvent(activity, "privacy_dialog");
        } catch (Throwable throwable) {
            // Unlike the permission dialogs, a failure here reaches the caller through onError.
            throwable.printStackTrace();
            if (onPrivacyListener != null) {
                onPrivacyListener.onError();
            }
        }
    }



    /**
     * 显示分页样式的隐私协议弹框
     */
    public static void showPrivacyTabDialog(final FragmentActivity activity, final PrivacyConfig privacyConfig, final OnPrivacyCallback onPrivacyListener) {
        // Same flow as showPrivacyDialog, but with the "PmsPrivacyTabDialog" tag and a
        // PmsPrivacyTabDialog default. Its log texts and statistics name are shared with the plain
        // dialog, so both dialogs are counted as "privacy_dialog".
        if (!ActivityStateUtils.isActivityAlive(activity)) {
            Logger.logError("method: showPrivacyDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null == fragmentManager) {
            Logger.logError("method: showPrivacyDialog, FragmentManager == null");
            return;
        }

        // Tracks and forwards exactly like the wrapper in showPrivacyDialog; only the tag
        // dismissed on agreement differs.
        InnerPrivacyCallback deprecatedConfirmListener = new InnerPrivacyCallback() {
            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onPrivacyPolicyClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#privacy");
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#protocol");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onUserProtocolClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#teenager");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onTeenagerProtocolClick();
                }

            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#privacySummary");

                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacySummaryClick();
                }
            }

            // Agreeing here dismisses only the tab dialog's tag before the two caller callbacks.
            @Override
            public void onPositiveClick(View view) {
                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#known");
                PermissionStatistics.trackPrivacyAgree(activity);

                PermissionPrefs.putBoolean("show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyAccepted(true);
                dismissDialog(activity, "PmsPrivacyTabDialog");
                if (onPrivacyListener != null) {
                    onPrivacyListener.onAgreeClick();
                }
                if (onPrivacyListener != null) {
                    onPrivacyListener.onPrivacyAndProtocolAgreed();
                }
            }

            // Declining opens the privacy warning dialog without closing this one, as in
            // showPrivacyDialog.
            @Override
            public void onNegativeClick(View view) {

                PermissionStatistics.trackClickEvent(activity, "privacy_dialog", "#close");

                showPrivacy(activity,privacyConfig,onPrivacyListener);
            }
        };

        try {
            AbstractPmsDialog privacyDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag("PmsPrivacyTabDialog");
            if (privacyDialog != null && privacyDialog.isViewCreated()) {
                privacyDialog.dismissAllowingStateLoss();
            }
            privacyDialog = null;
            // The reusable dialog is read from privacyUIConfig, the same field showPrivacyDialog
            // reads. One configured instance therefore serves both methods.
            if (privacyConfig != null && privacyConfig.privacyUIConfig != null) {
                privacyDialog = privacyConfig.privacyUIConfig.dialog;
            }
            if (privacyDialog == null) {
                privacyDialog = new PmsPrivacyTabDialog();
                ((PmsPrivacyTabDialog) privacyDialog).setPrivacyConfig(privacyConfig);
            }

            // The wrapper is attached to whichever dialog was chosen, reused or new.
            privacyDialog.deprecatedConfirmListener = deprecatedConfirmListener;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(privacyDialog, "PmsPrivacyTabDialog");
            fragmentTransaction.commitAllowingStateLoss();

            PermissionStatistics.trackShowEvent(activity, "privacy_dialog");
        } catch (Throwable throwable) {
            // Failures are printed and reported through onError when a callback is present.
            throwable.printStackTrace();
            if (onPrivacyListener != null) {
                onPrivacyListener.onError();
            }
        }
    }

    /**
     * Dismisses the dialog under tag, with state loss allowed, when it exists and its view has
     * been created. It does nothing for a dead activity, an empty or null tag, or no fragment
     * under the tag. Errors, such as a fragment under the tag that is not an AbstractPmsDialog,
     * are printed and not rethrown.
     */
    public static void dismissDialog(final FragmentActivity activity,
                                     final String tag) {
        if (!ActivityStateUtils.isActivityAlive(activity)) {
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so neither is passed to findFragmentByTag.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null == fragmentManager) {
            return;
        }

        try {
            final AbstractPmsDialog abstractDialog = (AbstractPmsDialog) fragmentManager.findFragmentByTag(tag);
            if (abstractDialog != null && abstractDialog.isViewCreated()) {
                abstractDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Opened by showPrivacy when the user declines the plain or tab privacy dialog. It is the only
     * privacy dialog whose buttons can reach onDisagreeClick, and its events are tracked under
     * "privacy_warning_dialog".
     */
    public static void showPrivacyWarningDialog(final FragmentActivity activity, final PrivacyConfig privacyConfig, final OnPrivacyCallback privacyCallback) {
        if (!ActivityStateUtils.isActivityAlive(activity)) {
            Logger.logError("method: showPrivacyWarningDialog, activity == null");
            return;
        }

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null == fragmentManager) {
            Logger.logError("method: showPrivacyWarningDialog, FragmentManager == null");
            return;
        }

        // Link clicks are tracked under this dialog's own statistics name before being forwarded
        // to the caller.
        InnerPrivacyCallback innerPrivacyCallback = new InnerPrivacyCallback() {
            @Override
            public void onPrivacyAndProtocolAgreed() {
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            @Override
            public void onPrivacyPolicyClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#privacy");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyPolicyClick();
                }
            }

            @Override
            public void onUserProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#protocol");
                if (privacyCallback != null) {
                    privacyCallback.onUserProtocolClick();
                }
            }

            @Override
            public void onTeenagerProtocolClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#teenager");
                if (privacyCallback != null) {
                    privacyCallback.onTeenagerProtocolClick();
                }

            }

            @Override
            public void onPrivacySummaryClick() {
                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#privacySummary");
                if (privacyCallback != null) {
                    privacyCallback.onPrivacySummaryClick();
                }
            }

            @Override
            public void onPositiveClick(View view) {
                // Recorded as #agree, where the other two privacy dialogs record #known.
                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#agree");
                PermissionStatistics.trackPrivacyAgree(activity);

                PermissionPrefs.putBoolean("show_privacy_agreement_key", false);
                PermissionFlow.setPrivacyAccepted(true);
                // The dismissals happen before the callbacks, in the same order as the privacy
                // dialog's agree path.
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyTabDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");
                if (privacyCallback != null) {
                    privacyCallback.onAgreeClick();
                }
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAndProtocolAgreed();
                }
            }

            // Declining closes every privacy dialog and calls onDisagreeClick. It leaves the
            // stored preference and PermissionFlow unchanged.
            @Override
            public void onNegativeClick(View view) {

                PermissionStatistics.trackClickEvent(activity, "privacy_warning_dialog", "#disagree");

                // All three tags are dismissed because this dialog sits on top of whichever
                // privacy dialog the user declined.
                dismissDialog(activity, "PmsPrivacyDialog");
                dismissDialog(activity, "PmsPrivacyTabDialog");
                dismissDialog(activity, "PmsPrivacyWarningDialog");

                if (privacyCallback != null) {
                    privacyCallback.onDisagreeClick();
                }
            }
        };

        try {
            AbstractPmsDialog privacyDialog = (AbstractPmsDialog) fragmentManager
                    .findFragmentByTag("PmsPrivacyWarningDialog");
            if (privacyDialog != null && privacyDialog.isViewCreated()) {
                privacyDialog.dismissAllowingStateLoss();
            }
            privacyDialog = null;
            // The reusable dialog comes from privacyWarningUIConfig. A newly created
            // PmsPrivacyWarningDialog gets that same UI config, which may be null, and gets no
            // config when privacyConfig is null.
            if (privacyConfig != null && privacyConfig.privacyWarningUIConfig != null) {
                privacyDialog = privacyConfig.privacyWarningUIConfig.dialog;
            }
            if (privacyDialog == null) {
                privacyDialog = new PmsPrivacyWarningDialog();
                if (privacyConfig != null) {
                    ((PmsPrivacyWarningDialog) privacyDialog).setUiConfig(privacyConfig.privacyWarningUIConfig);
                }
            }
            // Replaces any listener on a reused dialog with this method's wrapper.
            privacyDialog.deprecatedConfirmListener = innerPrivacyCallback;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(privacyDialog, "PmsPrivacyWarningDialog");
            fragmentTransaction.commitAllowingStateLoss();

            // Counted under "privacy_warning_dialog", separate from the other two privacy dialogs.
            PermissionStatistics.trackShowEvent(activity, "privacy_warning_dialog");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Failures reach the caller through onError when a callback is present.
            if (privacyCallback != null) {
                privacyCallback.onError();
            }
        }
    }

    /**
     * Shared entry point for both decline handlers. It always shows the privacy warning dialog and
     * passes its arguments through unchanged.
     */
    public static void showPrivacy(FragmentActivity activity, PrivacyConfig privacyConfig, OnPrivacyCallback onPrivacyListener){
        showPrivacyWarningDialog(activity,privacyConfig,onPrivacyListener);
    }
}
