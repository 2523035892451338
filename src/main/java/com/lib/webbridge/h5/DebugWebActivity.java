/*
 * Debug screen for opening any address in the app: the Go button reads the entered text, falling
 * back to the field's hint when it is empty. Web addresses open in BridgeWebActivity with a
 * WebConfig built from the radio groups and text fields. Any other string is fired as a view
 * intent.
 */
package com.lib.webbridge.h5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.BaseActivity;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;

import app.util.AppContext;

@Route(path = "/web/activity/debug", name = "H5调试页面")
public class DebugWebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_debug_web);
        EditText etInput = (EditText) findViewSafely(R.id.et_input);
        RadioGroup rgImmersiveMode = (RadioGroup) findViewSafely(R.id.rg_immersive_mode);
        EditText etStatusBarColor = (EditText) findViewSafely(R.id.et_status_bar_color);
        RadioGroup rgStatusBarFont = (RadioGroup) findViewSafely(R.id.rg_status_bar_font);
        RadioGroup rgTitleBar = (RadioGroup) findViewSafely(R.id.rg_title_bar);
        EditText etTitle = (EditText) findViewSafely(R.id.et_title);
        findViewSafely(R.id.btn_go).setOnClickListener((view) -> {
            String url = etInput.getText().toString();
            if (TextUtils.isEmpty(url)) {
                // The hint acts as a default address, so pressing Go on an untouched field opens
                // it.
                url = etInput.getHint().toString();
            }

            if (!TextUtils.isEmpty(url)) {
                // Web URLs open in the bridge page, anything else as a deep link
                if (url.startsWith("http")) {
                    // Each radio group maps to one boolean, true only when its specific button is
                    // checked; the status bar colour and title are passed as raw text.
                    WebConfig config = new WebConfig();
                    config.setImmersiveStatusBar(rgImmersiveMode.getCheckedRadioButtonId() == R.id.rb_immersive);
                    config.setStatusBarColor(etStatusBarColor.getText().toString());
                    config.setStatusBarFontDark(rgStatusBarFont.getCheckedRadioButtonId() == R.id.rb_font_dark);
                    config.setShowTitleBar(rgTitleBar.getCheckedRadioButtonId() == R.id.rb_has_title_bar);
                    config.setTitle(etTitle.getText().toString());
                    BridgeWebActivity.start(url, config);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // This is the platform's new-task flag, required because the activity is
                    // started from the application context rather than from this activity.
                    intent.setFlags(268435456);
                    try {
                        AppContext.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link
                    }
                }

            }
        });
    }
}
