/*
 * Permission warning dialog built on the SDK's AbstractPmsDialog with its own layout. Its title,
 * message, background image and positive button label come from a DialogContentConfig. OooO0o
 * supplies the layout, and OooO0oO binds the views and then applies the config. OooO0O0 and
 * OooO0OO return the negative and positive buttons to the base class. setUiConfig must be called
 * before the view is created for the config to show.
 */
package com.zendalor.core.permission;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendalor.R;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import privacy.model.DialogContentConfig;

/**
 *
 * 自定义样式的Dialog ， 用于敏感权限弹窗提示
 */
public class CustomPermissionWarningDialog extends AbstractPmsDialog {

    public DialogContentConfig uiConfig;

    public TextView positiveButton;
    public TextView negativeButton;
    public TextView titleView;
    public TextView contentView;
    public ImageView bgImage;

    @Override
    public View OooO0O0() {
        return negativeButton;
    }

    @Override
    public View OooO0OO() {
        return positiveButton;
    }

    @Override
    public int OooO0o() {
        return R.layout.layout_custom_permission_warning_dialog;
    }

    @Override
    public void OooO0oO(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_title_tv);
        contentView = view.findViewById(R.id.pms_warning_content_tv);
        positiveButton = view.findViewById(R.id.pms_runtime_warning_positive_btn);
        negativeButton = view.findViewById(R.id.pms_runtime_warning_negative_btn);
        bgImage = view.findViewById(R.id.pms_warning_bg_iv);

        applyConfig();
    }

    public void setUiConfig(DialogContentConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Each config field replaces the layout's default only when it is non-empty or non-null, and a
     * null config keeps every layout default. The description field is used as the positive
     * button's label.
     */
    public final void applyConfig() {
        if (uiConfig != null) {
            if (!TextUtils.isEmpty(uiConfig.label) && titleView != null) {
                titleView.setText(uiConfig.label);
            }

            if (!TextUtils.isEmpty(uiConfig.placeholder)) {
                contentView.setText(uiConfig.placeholder);
            }

            if (uiConfig.backgroundDrawable != null && bgImage != null) {
                bgImage.setImageDrawable(uiConfig.backgroundDrawable);
            }

            if (!TextUtils.isEmpty(uiConfig.description)) {
                positiveButton.setText(uiConfig.description);
            }
        }
    }
}
