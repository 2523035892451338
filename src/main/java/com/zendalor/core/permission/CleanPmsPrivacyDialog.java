/*
 * Extends the permission SDK's privacy dialog so that, after the superclass has set up its view,
 * the content text is rebuilt with PrivacyTextBuilder and one phrase chosen by the caller is set
 * in bold. Callers set boldText and uiConfig2 through the setters before the view is created. With
 * no bold text, the superclass content is left as it is.
 */
package com.zendalor.core.permission;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendalor.R;
import com.galdetix.permissionsdk.ui.dialog.PmsPrivacyDialog;

import privacy.model.PrivacyDialogConfig;

import privacy.ui.PrivacyTextBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Privacy dialog that rebuilds the content text and shows a configured part of it in bold.
 */
public class CleanPmsPrivacyDialog extends PmsPrivacyDialog {
    public PrivacyDialogConfig uiConfig2;

    public String boldText = null;

    @Override
    public void OooO0oO(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.OooO0oO(view, savedInstanceState);

        if (view == null) {
            return;
        }

        TextView contentTv = view.findViewById(R.id.pms_privacy_content_tv);
        if (contentTv == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(boldText)) {
                CharSequence sequence = contentTv.getText();
                if (sequence != null) {
                    String content = sequence.toString();
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // The position is found in the text the superclass displayed and then applied
                    // to the rebuilt builder, so bold is added only when the phrase occurs there.
                    // If the phrase is absent, the rebuilt text is still shown, without bold.
                    int startIndex = content.indexOf(boldText);
                    SpannableStringBuilder builder = PrivacyTextBuilder.buildPrivacyText(getContext(), R.string.pms_privacy_content, uiConfig2, OooO0O0);
                    if (startIndex != -1) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    contentTv.setText(builder);
                }
            }
        } catch (Throwable e) {

        }
    }

    public void setBoldText(String text) {
        this.boldText = text;
    }

    public void setUiConfig(PrivacyDialogConfig uiConfig) {
        this.uiConfig2 = uiConfig;
    }
}
