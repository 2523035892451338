/*
 * Draws the activity content under the status bar: every setContentView variant marks the root
 * content view fitsSystemWindows, onCreate sets light-status-bar and layout-fullscreen flags,
 * bar-background drawing and the status bar colour, and onPostCreate reapplies dark icons through
 * DeviceExtraProvider. Every method except setTransparentStatusBar returns early when
 * immersiveEnabled is false. Subclasses change the setup by overriding getStatusBarColor and
 * getLayoutFullscreenFlag.
 */
package com.lib.base.actiivty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lib.base.R;

import app.util.DeviceExtraProvider;

/**
 * 状态栏处理
 */

public class ImmersiveActivity extends BaseActivity {

    /**
     * Read on every call, but it must be false before onCreate to stop the setup that runs there.
     */
    public boolean immersiveEnabled = true;
    public boolean statusBarTranslucent = true;
    public View statusBarView;

    @Override
    @SuppressLint("NewApi")
    public void setContentView(int layoutResID) {
        // The layout is inflated first, then its first child under android.R.id.content is marked
        // so the system-bar insets apply to the layout root.
        super.setContentView(layoutResID);
        if (isImmersiveEnabled()) {
            ViewGroup rootView = findViewById(android.R.id.content);
            View contentView = rootView.getChildAt(0);
            if (null != contentView) {
                contentView.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setContentView(View view) {
        // The view is marked before it is attached.
        if (isImmersiveEnabled()) {
            view.setFitsSystemWindows(true);
        }
        super.setContentView(view);
    }

    @Override
    @SuppressLint("NewApi")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isImmersiveEnabled()) {
            view.setFitsSystemWindows(true);
        }
        super.setContentView(view, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so the window already exists when its flags are set.
        setupImmersiveStatusBar();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs only in immersive mode, so a screen that turns it off keeps the icons it set.
        // statusBarTranslucent is read only here.
        if (immersiveEnabled && statusBarTranslucent) {
            DeviceExtraProvider.applyDarkStatusBarIcons(this);
        }
    }


    /**
     * 设置状态栏的颜色
     */
    public int getStatusBarColor() {
        // Defaults to white; setupImmersiveStatusBar reads this once during onCreate.
        return ContextCompat.getColor(this, R.color.white);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getLayoutFullscreenFlag() {
        // Overriding this to return 0 leaves only the light-status-bar bit in the setup options,
        // so content no longer extends under the bar.
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void setupImmersiveStatusBar() {
        if (!isImmersiveEnabled()) {
            return;
        }
        // 背景颜色可以自己定制
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        option |= getLayoutFullscreenFlag();
        // setSystemUiVisibility replaces the whole flag set, so any flag set earlier is dropped.
        getWindow().getDecorView().setSystemUiVisibility(option);
        // Without this flag, setStatusBarColor has no effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getStatusBarColor());
        DeviceExtraProvider.applyDarkStatusBarIcons(this);
    }

    public void setStatusBarColorRes(@ColorRes int statusBarColor) {
        if (!isImmersiveEnabled()) {
            return;
        }
        // Resolves a colour resource id; setImmersiveStatusBarColor takes a colour value instead.
        int statusbarColor = ContextCompat.getColor(this,statusBarColor );
        getWindow().setStatusBarColor(statusbarColor);
    }



    /**
     * 设置状态栏颜色并清除深色模式
     */
    @TargetApi(19)
    public void setImmersiveStatusBarColor(int statusBarColor) {
        if (!isImmersiveEnabled()) {
            return;
        }
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        option |= getLayoutFullscreenFlag();
        getWindow().getDecorView().setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusBarColor);
        DeviceExtraProvider.applyDarkStatusBarIcons(this);
        // Runs last, so the final visibility is the one clearLightStatusBar computes, without the
        // light bit set just above.
        clearLightStatusBar();
    }


    /**
     * 清除状态栏中的深色模式
     */
    public void clearLightStatusBar() {
        if (!isImmersiveEnabled()) {
            return;
        }
        // With the default flag, the inverted light bit (0x2000) ANDed with layout-fullscreen
        // (0x400) leaves 0x400. The window keeps only layout-fullscreen and every other flag is
        // cleared.
        int option = ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        option &= getLayoutFullscreenFlag();
        getWindow().getDecorView().setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        DeviceExtraProvider.setDarkStatusBarIcons(this, false);
    }


    /**
     * 设置透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTransparentStatusBar() {
        // Not gated on immersiveEnabled. It replaces the visibility with only the light flag,
        // dropping layout-fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        DeviceExtraProvider.applyDarkStatusBarIcons(this);
    }

    /**
     * Final, so subclasses control immersion only through the field.
     */
    public final boolean isImmersiveEnabled() {
        return immersiveEnabled;
    }
}
