package web;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.lib.webbridge.h5.BridgeWebFragment;

import json.InfoMap;

/**
 * Wraps a BridgeWebFragment so callers can drive the H5 page without null checks: refresh switch,
 * JS calls, reload, colors and finishing the host activity. Each method does nothing, or returns a
 * default, when the fragment is null. backDisabled is only stored here for others to read.
 */
public class WebBridgeHelper {
    public BridgeWebFragment fragment;

    public boolean backDisabled = false;

    public WebBridgeHelper(BridgeWebFragment fragment) {
        this.fragment = fragment;
    }

    public void setRefreshing(boolean enable) {
        if (fragment != null) {
            fragment.setRefreshEnabled(enable);
        }
    }

    public void callPage(String key, InfoMap params) {
        if (fragment != null) {
            fragment.callJsMethod(key, params);
        }
    }

    /**
     * 关闭当前页面
     */
    public void finishActivity() {
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void refreshPage() {
        if (fragment != null) {
            fragment.loadUrl();
        }
    }

    public Activity getActivity() {
        return fragment == null ? null : fragment.getActivity();
    }

    public boolean getBackDisabled() {
        return backDisabled;
    }

    public void setStatusMode() {
        if (fragment != null) {
            fragment.handleBack(3);
        }
    }

    public int getMode() {
        // Falls back to 1 when there is no fragment.
        return fragment != null ? fragment.getVisibility() : 1;
    }

    public void setBackDisabled(boolean disable) {
        backDisabled = disable;
    }

    public void setBarColors(String bgColor, String textColor) {
        // Color.parseColor throws IllegalArgumentException on a bad string, which is caught below.
        // The background is applied first, so bg "#FFFFFF" with text "red!" keeps the white
        // background and skips the header color.
        try {
            if (fragment != null) {
                if (!TextUtils.isEmpty(bgColor)) {
                    fragment.setContentBackground(Color.parseColor(bgColor));
                }
                if (!TextUtils.isEmpty(textColor)) {
                    fragment.setHeaderColor(Color.parseColor(textColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
