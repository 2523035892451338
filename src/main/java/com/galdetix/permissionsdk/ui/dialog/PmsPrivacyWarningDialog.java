/*
 * Shows a privacy warning dialog with a title, a message containing links, and two buttons, all
 * styled from a PrivacyDialogConfig. initViews binds the views and then calls applyConfig, so
 * setUiConfig must come first for the config to take effect.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;

import privacy.model.PrivacyDialogConfig;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import privacy.ui.PrivacyTextBuilder;
import privacy.ui.UiUtils;

public class PmsPrivacyWarningDialog extends AbstractPmsDialog{
    public static final String TAG = "PmsPrivacyWarningDialog";

    public PrivacyDialogConfig uiConfig;

    public TextView titleTv;
    public TextView contentTv;
    public TextView positiveBtn;
    public TextView negativeBtn;

    public void setUiConfig(PrivacyDialogConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    @Override
    public View getPositiveView() {
        return positiveBtn;
    }

    @Override
    public View getNegativeView() {
        return negativeBtn;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_privacy_warning;
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        titleTv = rootView.findViewById(R.id.pms_privacy_warning_title_tv);
        contentTv = rootView.findViewById(R.id.pms_privacy_warning_content_tv);
        positiveBtn = rootView.findViewById(R.id.pms_positive_btn);
        negativeBtn = rootView.findViewById(R.id.pms_negative_btn);
        applyConfig();
    }

    /**
     * Each override applies only when its field is non-empty or non-zero. Unlike the tab dialog,
     * the negative button is always restyled, with no cancelable check.
     */
    public final void applyConfig() {
        if (uiConfig != null) {
            if (!TextUtils.isEmpty(uiConfig.label)) {
                titleTv.setText(uiConfig.label);
            }
            if (!TextUtils.isEmpty(uiConfig.description)) {
                positiveBtn.setText(uiConfig.description);
            }
            if (uiConfig.marginBottom != 0) {
                positiveBtn.setTextColor(uiConfig.marginBottom);
            }
            if (!TextUtils.isEmpty(uiConfig.tag)) {
                negativeBtn.setText(uiConfig.tag);
            }

            if (uiConfig.maxLines != 0) {
                negativeBtn.setTextColor(uiConfig.maxLines);
            }

            // Same background rules as the tab dialog: width or paddingStart is a flat color;
            // otherwise a drawable is built from height and marginTop, or from paddingEnd and
            // layoutId, and any default color is written back into uiConfig.
            if (uiConfig.width != 0) {
                UiUtils.applyBackgroundColor(positiveBtn, uiConfig.width);
            } else {
                if (uiConfig.height == 0) {
                    uiConfig.height = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = UiUtils.createBackground(getContext(), uiConfig.height,
                        uiConfig.marginTop, false);
                if (drawable != null) {
                    positiveBtn.setBackgroundDrawable(drawable);
                }
            }
            if (uiConfig.paddingStart != 0) {
                UiUtils.applyBackgroundColor(negativeBtn, uiConfig.paddingStart);
            } else {
                if (uiConfig.paddingEnd == 0) {
                    uiConfig.paddingEnd = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = UiUtils.createBackground(getContext(), uiConfig.paddingEnd,
                        uiConfig.layoutId, true);
                if (drawable != null) {
                    negativeBtn.setBackgroundDrawable(drawable);
                }
            }
        }
        // Runs even when uiConfig is null; the message template, the config and
        // deprecatedConfirmListener all go to PrivacyTextBuilder.
        SpannableStringBuilder content = PrivacyTextBuilder.buildPrivacyText(getContext(),
                R.string.pms_privacy_warning_content, uiConfig, deprecatedConfirmListener);
        // A transparent highlight stops a colored flash behind a link when it is tapped.
        contentTv.setHighlightColor(0);

        contentTv.setText(content);
        // Without LinkMovementMethod, the clickable spans in the text would not react to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
