/*
 * Shows the settings screen: the app name, a fixed version label, account actions that appear only
 * when signed in, and a filing row that appears only when its number is non-empty. onCreate styles
 * the status bar, inflates the layout and calls setupViews, which fills the views and then
 * attaches the listeners. Row taps go through onClick, which drops fast repeats. Title taps go to
 * onTitleClick without that guard, so quick bursts can count toward opening the test page.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.zendalor.R
import com.zendalor.core.bean.FilingData
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.test.TestHelperActivity
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WebConfig
import config.AppConfig
import ad.ActivityLauncher
import app.device.ServiceLocator
import app.util.ClickGuard
import app.util.DeviceExtraProvider

class SettingActivity : ImmersiveActivity(), View.OnClickListener {

    private val titleBar by lazyActivityView<TitleBar>(R.id.title_bar)
    private val tvAppName by lazyActivityView<TextView>(R.id.tv_app_name)
    private val tvVersionName by lazyActivityView<TextView>(R.id.tv_version_name)
    private val llLoginOut by lazyActivityView<View>(R.id.ll_login_out)
    private val llAccountCancel by lazyActivityView<View>(R.id.ll_account_cancel)
    private val rlFiling by lazyActivityView<View>(R.id.rl_filing)
    private val tvFiling by lazyActivityView<TextView>(R.id.tv_filing)
    /**
     * Sliding window of the last ten title-click times, with index 0 holding the oldest.
     */
    private var touchTimes = LongArray(10)
    /**
     * Read once when the activity is constructed, so the row text and the link opened in onClick
     * come from the same snapshot.
     */
    private val filing: FilingData = HomeInfoManager.getFiling()

    // 2秒内连续点击标题10次进入测试页面
    private fun onTitleClick(view: View) {
        // Shifts every entry one slot left, dropping the oldest, and then stores the newest time
        // at the end. Slots start at 0, so once uptime passes two seconds the check cannot pass
        // until ten clicks are recorded. Example: clicks at 1000, 1150 … 2350 ms leave index 0 at
        // 1000, and 1000 >= 2350 - 2000 opens the page.
        System.arraycopy(touchTimes, 1, touchTimes, 0, touchTimes.size - 1)
        touchTimes[touchTimes.size - 1] = SystemClock.uptimeMillis()
        if (touchTimes[0] >= SystemClock.uptimeMillis() - 2000) {
            ActivityLauncher.launchActivity(TestHelperActivity::class.java)
            // A fresh array clears the history, so ten more clicks are needed to open the page
            // again.
            touchTimes = LongArray(10)
        }
    }

    private fun setupViews() {
        tvAppName.text = AppConfig.appName
        tvVersionName.text = "v1.0.0"
        // 根据登录状态控制按钮显示
        val isLoggedIn = ServiceLocator.getAccountService().isLogin()
        // With no signed-in account, both account rows are hidden and cannot be tapped.
        if (isLoggedIn) {
            llLoginOut.visibility = View.VISIBLE
            llAccountCancel.visibility = View.VISIBLE
        } else {
            llLoginOut.visibility = View.GONE
            llAccountCancel.visibility = View.GONE
        }
        filing.also {
            // With a null or empty number the row's visibility is left as the layout sets it.
            if (!it.no.isNullOrEmpty()) {
                tvFiling.text = it.no
                rlFiling.visibility = View.VISIBLE
            }
        }
        setupClickListeners()
    }

    private fun setupClickListeners() {
        llLoginOut.setOnClickListener(this)
        llAccountCancel.setOnClickListener(this)
        rlFiling.setOnClickListener(this)
        titleBar.setOnTitleClickListener { view ->
            onTitleClick(view)
        }
    }

    override fun onClick(view: View?) {
        // Ignores a tap the guard reports as too soon after the previous one.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.ll_login_out -> {
                ServiceLocator.getAccountService().signOut()
                finish()
            }
            R.id.ll_account_cancel -> {
                ServiceLocator.getAccountService().gotoAccountCancel()
                finish()
            }
            R.id.rl_filing -> {
                val link = filing.link
                // A missing link makes the filing row do nothing.
                if (!link.isNullOrEmpty()) {
                    ActivityLauncher.openH5Page(
                        link,
                        WebConfig.MomentWeb.showTitleBar(true).bgTransparent(false).statusBarFontDark(true).autoTitle(true).appendCommonParams(false)
                    )
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // 禁用自动沉浸式，手动设置透明状态栏
        immersiveEnabled = false
        super.onCreate(bundle)
        setTransparentStatusBar()
        DeviceExtraProvider.setSystemBarStyle(this, false)
        setContentView(R.layout.activity_setting)
        setupViews()
    }
}
