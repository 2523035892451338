/*
 * Debug menu whose rows all use this activity as their click listener. onClick first drops rapid
 * repeat taps through ClickGuard, then dispatches by view id to the environment switcher, Router
 * paths for other debug screens, the response-encryption toggle, the two local debug activities or
 * clearing the trial start time. initViews fills the encryption label and the trial line from
 * AppSettings and TrialManager when the screen is created. The toggle and clear branches refresh
 * those labels right after changing the stored setting, so the text matches the new state.
 */
package com.zendalor.core.ui.test

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zendalor.R
import com.zendalor.core.route.Router
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView
import com.galdetix.env.EnvSwitcher
import config.AppConfig
import app.debug.AppSettings
import app.debug.TrialManager
import app.util.ClickGuard
import app.util.DateUtils

/**
 * 测试辅助
 */
class TestHelperActivity : ImmersiveActivity(), View.OnClickListener {

    private val responseEncryptText by lazyActivityView<TextView>(R.id.tv_use_aes_status)

    private fun getResponseEncryptView(): TextView {
        return responseEncryptText
    }

    private fun initViews() {
        // The label reflects the current AppSettings flag; the same expression is repeated after
        // toggling in onClick so the two stay in step.
        getResponseEncryptView().text =
            if (AppSettings.isResponseEncrypt()) "返回数据加密（点击切换）" else "返回数据不加密（点击切换）"
        findViewById<View>(R.id.rl_env_switch).setOnClickListener(this)
        findViewById<View>(R.id.rl_account_debug).setOnClickListener(this)
        findViewById<View>(R.id.rl_alipay_debug).setOnClickListener(this)
        findViewById<View>(R.id.rl_web_debug).setOnClickListener(this)
        findViewById<View>(R.id.rl_use_aes).setOnClickListener(this)
        findViewById<View>(R.id.rl_remote_data).setOnClickListener(this)
        findViewById<View>(R.id.rl_device_data).setOnClickListener(this)
        findViewById<View>(R.id.rl_app_info).setOnClickListener(this)
        findViewById<View>(R.id.vg_trial_info).setOnClickListener(this)
        refreshTrialInfo()
    }

    private fun getTrialInfoView(): TextView {
        return trialInfoText
    }

    /**
     * A start time of 0 or less shows the not-started text; any positive value is formatted by
     * DateUtils.
     */
    private fun refreshTrialInfo() {
        val startTime = TrialManager.getTrialStartTime()
        val timeStr = if (startTime <= 0) "未开始" else DateUtils.formatDateTime(startTime)
        getTrialInfoView().text = String.format("试用开始时间：%s（点击清除）", timeStr)
    }

    private val trialInfoText by lazyActivityView<TextView>(R.id.tv_trial_info)

    override fun onClick(v: View?) {
        // Rapid repeat taps, as judged by ClickGuard, are dropped before any action runs.
        if (ClickGuard.isFastClick()) {
            return
        }

        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.rl_env_switch -> {
                // Registers the app name with the "scan" argument before opening the environment
                // settings.
                EnvSwitcher.register(AppConfig.APP_NAME, "scan")
                EnvSwitcher.openEnvSettings()
            }

            R.id.rl_account_debug -> {
                // The account, payment and web debug rows open their screens through Router paths.
                Router.openWithParams("/account/activity/debug")
            }

            R.id.rl_alipay_debug -> {
                Router.openWithParams("/alipay/activity/debug")
            }

            R.id.rl_web_debug -> {
                Router.openWithParams("/web/activity/debug")
            }

            R.id.rl_use_aes -> {
                // Flips the stored flag, then reads it back to relabel the row.
                AppSettings.setResponseEncrypt(!AppSettings.isResponseEncrypt())
                getResponseEncryptView().text =
                    if (AppSettings.isResponseEncrypt()) "返回数据加密（点击切换）" else "返回数据不加密（点击切换）"
            }

            // Opens the JSON dump screen, which needs no extras.
            R.id.rl_remote_data -> startActivity(
                Intent(
                    this@TestHelperActivity,
                    com.zendalor.core.ui.test.DataShowActivity::class.java
                )
            )

            R.id.rl_device_data -> {
                // The device and app rows open the same DeviceDataActivity and differ only in the
                // EXTRA_SHOW_TYPE value that its onCreate reads.
                val finalIntent = Intent(
                    this@TestHelperActivity, com.zendalor.core.ui.test.DeviceDataActivity::class.java
                )
                finalIntent.putExtra(
                    com.zendalor.core.ui.test.DeviceDataActivity.EXTRA_SHOW_TYPE,
                    com.zendalor.core.ui.test.DeviceDataActivity.EXTRA_DEVICE_INFO
                )
                startActivity(finalIntent)
            }

            R.id.rl_app_info -> {
                val finalIntent = Intent(
                    this@TestHelperActivity, com.zendalor.core.ui.test.DeviceDataActivity::class.java
                )
                finalIntent.putExtra(
                    com.zendalor.core.ui.test.DeviceDataActivity.EXTRA_SHOW_TYPE,
                    com.zendalor.core.ui.test.DeviceDataActivity.EXTRA_APP_INFO
                )
                startActivity(finalIntent)
            }

            R.id.vg_trial_info -> {
                // Clears the stored trial start, then redraws the trial line from TrialManager.
                TrialManager.clearTrialStart()
                refreshTrialInfo()
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_helper)
        initViews()
    }
}
