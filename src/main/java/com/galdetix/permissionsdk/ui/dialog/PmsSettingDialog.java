/*
 * Fills a dialog's title, second title, body text and one or two buttons from a
 * DialogContentConfig. initViews binds five TextViews from the layout, then fillDefaultConfig
 * merges the inherited defaultConfig into config, then refreshViews writes config's texts, colors
 * and backgrounds onto the views. setConfig and setDialogType only store values, so they take
 * effect only if called before initViews or followed by refreshViews. dialogType 1 shows both
 * buttons; any other value hides the negative one.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
 * 引导前往设置的弹框
 */
public class PmsSettingDialog extends PrivacyDialogBase {
    public static final String TAG = "PmsSettingDialog";

    public TextView titleTv;
    public TextView foreverRejectTitleTv;
    public TextView foreverRejectContentTv;
    public TextView positiveButton;
    public TextView negativeButton;

    /**
     * Only the value 1 gives two buttons; 0 and every other value take the single-button branch in
     * refreshViews.
     */
    public int dialogType = 0;

    public DialogContentConfig config = null;

    @Override
    public View getNegativeView() {
        return negativeButton;
    }

    @Override
    public View getPositiveView() {
        return positiveButton;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_setting;
    }

    @Override
    public void initViews(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        titleTv = (TextView) contentView.findViewById(R.id.pms_title_tv);
        foreverRejectTitleTv = (TextView) contentView.findViewById(R.id.pms_forever_reject_title_tv);
        foreverRejectContentTv = (TextView) contentView.findViewById(R.id.pms_forever_reject_content_tv);
        positiveButton = (TextView) contentView.findViewById(R.id.pms_positive_btn);
        negativeButton = (TextView) contentView.findViewById(R.id.pms_negative_btn);
        // Defaults must be merged before refreshViews reads config, and both steps need the views
        // found above.
        fillDefaultConfig();
        refreshViews();
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * 用默认配置补全未设置的文案
     */
    public final void fillDefaultConfig() {
        // With no defaultConfig, config stays as it is, possibly null, and refreshViews then
        // returns early.
        if (defaultConfig != null) {
            if (config != null) {
                // Only null or empty texts are filled, so a caller's non-empty value is kept; the
                // int color and resource fields are never merged.
                if (TextUtils.isEmpty(config.label)) {
                    config.label = defaultConfig.label;
                }
                if (TextUtils.isEmpty(config.tag)) {
                    config.tag = defaultConfig.tag;
                }
                if (TextUtils.isEmpty(config.placeholder)) {
                    config.placeholder = defaultConfig.placeholder;
                }
                if (TextUtils.isEmpty(config.description)) {
                    config.description = defaultConfig.description;
                }
                if (TextUtils.isEmpty(config.mainText)) {
                    config.mainText = defaultConfig.mainText;
                }
            } else {
                // config now is the defaultConfig object itself, so later writes in refreshViews,
                // such as fallback colors, change defaultConfig too.
                config = defaultConfig;
            }
        }
    }

    public void setConfig(DialogContentConfig config) {
        this.config = config;
    }

    public final void refreshViews() {

        final Context activity = getActivity();

        // With no content or no activity nothing is drawn, and the views keep their layout values.
        if (null == config || activity == null) {
            return;
        }

        if (!TextUtils.isEmpty(config.label)) {
            titleTv.setText(config.label);
        }

        if (!TextUtils.isEmpty(config.tag)) {
            foreverRejectTitleTv.setText(config.tag);
        }

        if (!TextUtils.isEmpty(config.placeholder)) {
            foreverRejectContentTv.setText(config.placeholder);
        }

        // Zero means unset for these int fields: a nonzero marginBottom becomes the text color,
        // and a nonzero width is a background resource that takes the place of the generated
        // drawable.
        if (config.marginBottom != 0) {
            positiveButton.setTextColor(config.marginBottom);
        }

        if (config.width != 0) {
            UiUtils.setBackgroundResource(positiveButton, config.width);
        } else {
            // With neither a resource nor a fill color, height gets a fixed fallback color and
            // keeps it, so the next refresh reuses it.
            if (config.height == 0) {
                config.height = Color.parseColor("#FF3097FD");
            }

            Drawable drawable = UiUtils.createBackgroundDrawable(activity, config.height, config.marginTop, false);
            if (drawable != null) {
                positiveButton.setBackgroundDrawable(drawable);
            }
        }

        // A null result only skips the margin changes below; the parent must supply
        // MarginLayoutParams for the cast to hold.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) positiveButton.getLayoutParams();

        // Two-button mode follows the same rules for the negative button: maxLines as text color,
        // paddingStart as resource, otherwise a drawable from paddingEnd and layoutId.
        if (dialogType == 1) {
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(activity.getString(R.string.go_setting_right_now));

            if (params != null) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                positiveButton.setLayoutParams(params);
            }

            if (config.maxLines != 0) {
                negativeButton.setTextColor(config.maxLines);
            }

            if (config.paddingStart != 0) {
                UiUtils.setBackgroundResource(negativeButton, config.paddingStart);
            } else {
                if (config.paddingEnd == 0) {
                    config.paddingEnd = Color.parseColor("#FFFFFFFF");
                }

                Drawable drawable = UiUtils.createBackgroundDrawable(activity, config.paddingEnd, config.layoutId, true);
                if (drawable != null) {
                    negativeButton.setBackgroundDrawable(drawable);
                }
            }
        } else {
            // Single-button mode insets the positive button by 30dp on each side, converted to
            // pixels for the screen density.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setText(activity.getString(R.string.pms_go_setting));

            if (params != null) {
                params.leftMargin = UiUtils.dp2px(activity, 30.0F);
                params.rightMargin = UiUtils.dp2px(activity, 30.0F);
                positiveButton.setLayoutParams(params);
            }
        }

        // Runs after the dialogType branch, so a non-empty description replaces the button text
        // set there; mainText does the same for the negative button.
        if (!TextUtils.isEmpty(config.description)) {
            positiveButton.setText(config.description);
        }

        if (!TextUtils.isEmpty(config.mainText)) {
            negativeButton.setText(config.mainText);
        }
    }
}
