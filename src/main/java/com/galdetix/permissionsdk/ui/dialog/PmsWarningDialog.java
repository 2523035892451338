/*
 * Fills a dialog's title, second title, optional body text, optional icon, background image and
 * one positive button from a DialogContentConfig. dialogType chooses both the layout and the
 * positive button's view id, so it has to be set before getLayoutId and initViews run. initViews
 * binds the views, merges the inherited defaultConfig into config, then refreshViews applies the
 * texts, images, color and background. getNegativeView returns null, since there is no second
 * button.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;

import privacy.dialog.PrivacyDialogBase;
import privacy.model.DialogContentConfig;
import privacy.ui.UiUtils;

/**
 * 功能描述：<p>
 * <p>
 * 权限提示弹框
 */
public class PmsWarningDialog extends PrivacyDialogBase {

    public static final String TAG = "PmsWarningDialog";

    public TextView titleTv;
    public TextView warningTitleTv;
    public TextView warningContentTv;
    public TextView positiveButton;
    public ImageView iconView;
    public ImageView backgroundView;

    public int dialogType = 0;

    public DialogContentConfig config = null;

    @Override
    public View getNegativeView() {
        return null;
    }

    @Override
    public View getPositiveView() {
        return positiveButton;
    }

    @Override
    public int getLayoutId() {
        // 0 picks the plain layout and any other value the runtime layout, so initViews must look
        // up the button id that belongs to the same layout.
        return dialogType == 0 ? R.layout.pms_dialog_warning : R.layout.pms_dialog_runtime_warning;
    }

    @Override
    public void initViews(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        titleTv = (TextView) contentView.findViewById(R.id.pms_title_tv);
        warningTitleTv = (TextView) contentView.findViewById(R.id.pms_warning_title_tv);
        warningContentTv = (TextView) contentView.findViewById(R.id.pms_warning_content_tv);

        if (dialogType == 0) {
            // The two layouts give the positive button different ids, so this test must match the
            // one in getLayoutId.
            positiveButton = (TextView) contentView.findViewById(R.id.pms_warning_positive_btn);
        } else {
            positiveButton = (TextView) contentView.findViewById(R.id.pms_runtime_warning_positive_btn);
        }
        iconView = (ImageView) contentView.findViewById(R.id.pms_warning_icon_iv);
        backgroundView = (ImageView) contentView.findViewById(R.id.pms_warning_bg_iv);

        fillDefaultConfig();
        refreshViews();
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * 用默认配置补全未设置的文案和图片
     */
    public final void fillDefaultConfig() {
        if (defaultConfig != null) {
            if (config != null) {
                if (TextUtils.isEmpty(config.label)) {
                    config.label = defaultConfig.label;
                }
                if (TextUtils.isEmpty(config.tag)) {
                    config.tag = defaultConfig.tag;
                }
                if (TextUtils.isEmpty(config.placeholder)) {
                    config.placeholder = defaultConfig.placeholder;
                }
                // Drawables are merged when null and texts when empty; mainText is not merged
                // because no negative button exists here.
                if (config.iconDrawable == null) {
                    config.iconDrawable = defaultConfig.iconDrawable;
                }
                if (config.backgroundDrawable == null) {
                    config.backgroundDrawable = defaultConfig.backgroundDrawable;
                }
                if (TextUtils.isEmpty(config.description)) {
                    config.description = defaultConfig.description;
                }
            } else {
                // config then refers to the defaultConfig object, so the fallback color written in
                // refreshViews also lands on defaultConfig.
                config = defaultConfig;
            }
        }
    }

    public void setConfig(DialogContentConfig config) {
        this.config = config;
    }

    public final void refreshViews() {

        if (null == config) {
            return;
        }

        // These views are null-checked because findViewById returns null when the inflated layout
        // lacks the id.
        if (!TextUtils.isEmpty(config.label) && titleTv != null) {
            titleTv.setText(config.label);
        }

        if (!TextUtils.isEmpty(config.tag) && warningTitleTv != null) {
            warningTitleTv.setText(config.tag);
        }

        // Body text and icon are only ever made visible here; hiding happens only in the case
        // below, where both are absent.
        if (!TextUtils.isEmpty(config.placeholder)) {
            warningContentTv.setText(config.placeholder);
            warningContentTv.setVisibility(View.VISIBLE);
        }

        if (config.iconDrawable != null && iconView != null) {
            iconView.setImageDrawable(config.iconDrawable);
            iconView.setVisibility(View.VISIBLE);
        }

        // 既无图标也无内容时隐藏两者
        if (config.iconDrawable == null && TextUtils.isEmpty(config.placeholder)) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }

            if (warningContentTv != null) {
                warningContentTv.setVisibility(View.GONE);
            }
        }

        if (config.backgroundDrawable != null && backgroundView != null) {
            backgroundView.setImageDrawable(config.backgroundDrawable);
        }

        if (!TextUtils.isEmpty(config.description)) {
            positiveButton.setText(config.description);
        }

        // Zero means unset: a nonzero marginBottom is the text color, a nonzero width is a
        // background resource, else a drawable is built from height (fallback color stored back
        // into config) and marginTop.
        if (config.marginBottom != 0) {
            positiveButton.setTextColor(config.marginBottom);
        }

        if (config.width != 0) {
            UiUtils.setBackgroundResource(positiveButton, config.width);
        } else {
            if (config.height == 0) {
                config.height = Color.parseColor("#FF3097FD");
            }

            // Unlike the settings dialog, this refresh does not wait for an activity; the context
            // comes from getContext().
            Drawable drawable = UiUtils.createBackgroundDrawable(getContext(), config.height, config.marginTop, false);
            if (drawable != null) {
                positiveButton.setBackgroundDrawable(drawable);
            }
        }
    }
}
