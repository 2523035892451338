/*
 * Puts an activity's content under a transparent status bar, sets the shade of the status bar
 * icons, and moves views down by the status bar height so they clear it. The alias methods all end
 * in setDarkStatusBarIcons or applyStatusBarPadding; some pass their flag through and some invert
 * it. Both the padding and the margin method check and set one view tag, so a view is shifted at
 * most once, by either method. getExtraData packs the bar height and the screen metrics into an
 * InfoMap string for H5.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.zendalor.R
import json.InfoMap

/**
 * 沉浸式状态栏: 透明状态栏 + 图标深浅, 以及给标题栏让出状态栏高度
 */
object DeviceExtraProvider {

    /**
     * Resource id used as the view-tag key; the stored value true marks a view whose top inset was
     * already added.
     */
    private val TAG_TOP_INSET = R.id.tag_status_bar_inset

    /**
     * 透明状态栏, 内容绘制到状态栏下; dark = true 时状态栏图标为深色
     */
    @JvmStatic
    fun setDarkStatusBarIcons(activity: Activity?, dark: Boolean) {
        val window = activity?.window ?: return
        // statusBarColor only takes effect with the translucent flag cleared and system bar
        // backgrounds drawn by the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        // Existing flags are kept, and the layout flags are added so content lays out behind the
        // status bar at a stable size.
        var flags = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The light status bar flag, which gives dark icons, exists from API 23 (M). Below that
        // level, or when dark is false, the flag is cleared and the icons are light.
        flags = if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decor.systemUiVisibility = flags
    }

    /**
     * 只把状态栏图标设为深色, 状态栏颜色不变 (ImmersiveActivity 先设好颜色再调用)
     */
    @JvmStatic
    fun applyDarkStatusBarIcons(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        // Only adds the flag and never clears it, so switching back to light icons needs
        // setDarkStatusBarIcons.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @JvmStatic
    fun setStatusBarDarkText(activity: Activity?, darkText: Boolean) = setDarkStatusBarIcons(activity, darkText)

    /**
     * Inverted: fontLight = true asks for light icons, so dark is false.
     */
    @JvmStatic
    fun setStatusBarFontLight(activity: Activity?, fontLight: Boolean) = setDarkStatusBarIcons(activity, !fontLight)

    /** light status bar (系统语义): 浅色状态栏, 深色图标 */
    @JvmStatic
    fun setLightStatusBar(activity: Activity?, light: Boolean) = setDarkStatusBarIcons(activity, light)

    @JvmStatic
    fun setStatusBarLight(activity: Activity?, light: Boolean) = setDarkStatusBarIcons(activity, light)

    /** 深色状态栏, 浅色图标 */
    @JvmStatic
    fun setStatusBarDark(activity: Activity?, dark: Boolean) = setDarkStatusBarIcons(activity, !dark)

    @JvmStatic
    fun setStatusBarMode(activity: Activity?, darkMode: Boolean) = setDarkStatusBarIcons(activity, darkMode)

    @JvmStatic
    fun setSystemBarStyle(activity: Activity?, dark: Boolean) = setDarkStatusBarIcons(activity, dark)

    @JvmStatic
    fun applyStatusBarStyle(activity: Activity?, dark: Boolean) = setDarkStatusBarIcons(activity, dark)

    @JvmStatic
    fun applyStatusBar(activity: Activity?, dark: Boolean) = setDarkStatusBarIcons(activity, dark)

    @JvmStatic
    fun addWindowInsets(activity: Activity?, dark: Boolean) = setDarkStatusBarIcons(activity, dark)

    @SuppressLint("InternalInsetsAndroid", "DiscouragedApi")
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val res = AppContext.getContext().resources
        // Looks up the framework's status_bar_height dimension by name. An id of 0 means it was
        // not found, and then 24 dp converted by ScreenUtils.dip2px is used.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else ScreenUtils.dip2px(24)
    }

    /**
     * 顶部内边距加上状态栏高度 (只加一次)
     */
    @JvmStatic
    fun applyStatusBarPadding(view: View?) {
        if (view == null || view.getTag(TAG_TOP_INSET) == true) return
        view.setTag(TAG_TOP_INSET, true)
        val height = getStatusBarHeight()
        val lp = view.layoutParams
        // A fixed height grows by the inset so the added padding does not squeeze the content.
        // With a 24 px bar, a view 48 px tall with top padding 0 becomes 72 px tall with top
        // padding 24. wrap_content and match_parent are negative, and 0 is not above zero, so
        // those heights stay as they are.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun fitTitleBar(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun fitStatusBar(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun fitNotch(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun applyWindowInsets(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun adjustTopInset(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun adjustForStatusBar(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun addXTop(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun addStatusBarPadding(view: View?) = applyStatusBarPadding(view)

    @JvmStatic
    fun applyImmersivePadding(view: View?) = applyStatusBarPadding(view)

    /**
     * 顶部外边距加上状态栏高度 (只加一次)
     */
    @JvmStatic
    fun applyCutoutMargin(view: View?) {
        if (view == null || view.getTag(TAG_TOP_INSET) == true) return
        // Without margin layout params, including when there are none at all, it falls back to
        // padding, which sets the tag itself.
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return applyStatusBarPadding(view)
        view.setTag(TAG_TOP_INSET, true)
        lp.topMargin += getStatusBarHeight()
        view.layoutParams = lp
    }

    /**
     * 交给 H5 的屏幕附加信息
     */
    @JvmStatic
    fun getExtraData(): String {
        // Width, height and bar height are in pixels; density is the float scale factor.
        val metrics = AppContext.getContext().resources.displayMetrics
        return InfoMap()
            .putNumber("statusBarHeight", getStatusBarHeight())
            .putNumber("screenWidth", metrics.widthPixels)
            .putNumber("screenHeight", metrics.heightPixels)
            .putNumber("density", metrics.density)
            .toString()
    }
}
