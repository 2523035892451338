/*
 * Hosts an H5 page in a single BridgeWebFragment. The static start methods pack the url, an
 * optional WebConfig and animation ids into an Intent launched from the application context.
 * onCreate unpacks them, applies the config (immersive status bar, soft input mode, status bar
 * font, transparent window), then attaches the fragment. Back presses and file chooser results are
 * forwarded to that fragment, and the FileChooser instance is released when the page is destroyed.
 */
package com.lib.webbridge.h5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;

import web.FileChooser;

import app.util.AppContext;
import app.util.DeviceExtraProvider;
import app.util.UrlParamParser;
import log.LogUtil;

/**
 * Description: H5容器页
 */
@Route(path = "/web/activity/h5", name = "H5页面")
public class BridgeWebActivity extends ImmersiveActivity {
    public static final String TAG = "BridgeWebActivity";

    public static final String EXTRA_URL = "param_url";
    public static final String EXTRA_WEB_CONFIG = "param_web_config";
    public static final String EXTRA_ENTER_ANIM_ID = "param_enter_anim_id";
    public static final String EXTRA_EXIT_ANIM_ID = "param_exit_anim_id";

    public BridgeWebFragment webFragment;
    public WebConfig webConfig;
    public int enterAnimId;
    public int exitAnimId;

    /**
     * Passes -1 for both animation ids, which applyAnimations treats as no override and keeps its
     * fade defaults.
     */
    public static void start(String url, WebConfig webConfig) {
        startWithAnim(url, webConfig, -1, -1);
    }

    /**
     * Builds the WebConfig from whatever UrlParamParser.parse extracts from the same url.
     */
    public static void start(String url) {
        start(url, new WebConfig(UrlParamParser.parse(url)));
    }

    public static void startWithAnim(String url, WebConfig webConfig, int enterAnimId, int exitAnimId) {
        Intent route = new Intent();
        route.setClass(AppContext.getContext(), BridgeWebActivity.class);
        route.putExtra(EXTRA_URL, url);
        if (null != webConfig) {
            route.putExtra(EXTRA_WEB_CONFIG, webConfig);
        }
        route.putExtra(EXTRA_ENTER_ANIM_ID, enterAnimId);
        route.putExtra(EXTRA_EXIT_ANIM_ID, exitAnimId);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        route.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(route);
    }

    /**
     * Falls back to the base color when webConfig is null or its color string is rejected by
     * Color.parseColor; both failures are caught below.
     */
    @Override
    public int getStatusBarColor() {
        try {
            return Color.parseColor(webConfig.getStatusBarColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getStatusBarColor();
    }

    public final void applyAdjustResize() {
        try {
            // Only the exact extra value "1" enables adjustResize; onCreate calls this before
            // super.onCreate and setContentView.
            if (null != webConfig && TextUtils.equals("1", webConfig.getExtra("adjustResize"))) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: start(url) sends -1 and -1, both fail the >= 0 test, so fade_in and fade_out are
     * used; a missing extra also reads as -1.
     */
    public final void applyAnimations(Intent intent) {
        enterAnimId = R.anim.fade_in;
        exitAnimId = R.anim.fade_out;
        if (null != intent) {
            int enterAnim = intent.getIntExtra(EXTRA_ENTER_ANIM_ID, -1);
            if (enterAnim >= 0) {
                enterAnimId = enterAnim;
            }
            int exitAnim = intent.getIntExtra(EXTRA_EXIT_ANIM_ID, -1);
            if (exitAnim >= 0) {
                exitAnimId = exitAnim;
            }
        }
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    @Override
    public void finish() {
        super.finish();
        // Reuses the pair chosen when the page opened, so closing plays the same enter and exit
        // animations.
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 444: 文件选择的请求码
        if (requestCode == 444 && webFragment != null && webFragment.isAdded()) {
            webFragment.forwardActivityResult(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment decides whether the page closes; super is used only when no fragment exists
        // yet.
        if (null != webFragment) {
            webFragment.handleBack(BridgeConstant.BACK_FROM_SYSTEM);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url = "";
        Intent intent = getIntent();
        if (null != intent) {
            // If the extra is absent this replaces the "" default with null.
            url = intent.getStringExtra(EXTRA_URL);
            webConfig = intent.getParcelableExtra(EXTRA_WEB_CONFIG);
        }

        // 全局字段初始化
        immersiveEnabled = !WebConfig.isImmersiveStatusBar(webConfig);
        LogUtil.d(TAG, "onCreate: " + url + ", " + webConfig);

        // 应用配置
        applyAdjustResize();

        super.onCreate(savedInstanceState);
        if (WebConfig.isImmersiveStatusBar(webConfig)) {
            setTransparentStatusBar();
            DeviceExtraProvider.setStatusBarFontLight(this, !WebConfig.isStatusBarFontDark(webConfig));
        }
        setContentView(R.layout.activity_common_web);
        applyAnimations(intent);

        webFragment = BridgeWebFragment.newInstance(url, webConfig);
        // commitNow attaches the fragment synchronously, so webFragment is already added when
        // onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_web_container, webFragment)
                .commitNowAllowingStateLoss();

        // 设置Window透明背景属性
        if (WebConfig.isBgTransparent(webConfig) && null != getWindow()) {
            getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the FileChooser instance returned by getInstance once this page is destroyed.
        FileChooser.getInstance().release();
    }
}
