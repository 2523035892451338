/*
 * Holds static setup steps that MApplication.initSdks calls in a fixed sequence. The early steps
 * set up the local cache, the permission library with debug and statistics turned off, environment
 * switching and the analytics pre-init, without checking consent. initAll is gated on the stored
 * privacy permission. Once consent is granted, it initializes statistics, analytics, account,
 * upgrade, download and payment services in order, then reports the CPU ABI as an event.
 */
package com.zendalor.os

import android.app.Application
import android.content.Context
import com.zendalor.core.upgrade.UpgradeSdkHelper
import com.lib.service.data.WlbEvent
import com.lib.service_alipay.IAliPayService
import com.galdetix.env.EnvSwitcher
import com.galdetix.epermission.EPermission
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import app.prefs.PermissionPrefs
import config.AppConfig
import app.util.AppContext
import app.util.AppInfo
import app.util.CpuAbiUtils
import app.util.LocalCache
import app.device.ServiceLocator
import app.permission.PermissionConfig

class SdkInitializer {

    companion object {
        fun placeholder() { /* intentional no-op */
        }

        fun preInitUmeng() {
            UMConfigure.preInit(
                AppContext.context(),
                AppConfig.umengAppKey,
                AppInfo.getChannel()
            )
        }

        fun initPrivacy(application: Application) {
            LocalCache.init(application)
        }

        fun initEPermission(context: Application) {
            EPermission.setDebug(false)
            EPermission.setStatistic(false)
            PermissionConfig.setDefaultResult(false)
            EPermission.init(
                context
            )
        }

        // Only runs once the privacy permission has been granted.
        @JvmStatic
        fun initAll(application: Application) {
            // Without recorded consent none of the services below start in this call, though the
            // upgrade helper can still initialize later through its own checkNetworkAndInit.
            if (!PermissionPrefs.isPrivacyPermissionGranted()) return

            ServiceLocator.getStatisticsService().init(application)
            initUmeng(application)
            ServiceLocator.getAccountService().init(application)
            // The helper itself skips this when the app key is empty or an earlier init succeeded.
            UpgradeSdkHelper.instance.init(application)
            // The safe call skips download setup when the locator returns no download service.
            ServiceLocator.getDownloadService()?.init(application)

            // Sent after the statistics service was initialized at the top of this method, so the
            // event reaches an initialized service.
            sendArchEvent()

            val aliPayService = IAliPayService.opt()
            aliPayService.init(application)
        }

        @JvmStatic
        fun initEnv() {
            EnvSwitcher.init(AppContext.context())
        }

        fun initUmeng(context: Context) {
            UMConfigure.init(
                context,
                AppConfig.umengAppKey,
                AppInfo.getChannel(), UMConfigure.DEVICE_TYPE_PHONE,
                AppConfig.umengSecret
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
            // 关掉友盟原生 debug 日志
            UMConfigure.setLogEnabled(false)
        }

        // Reports whether the device runs a 64-bit or 32-bit ABI.
        fun sendArchEvent() {
            // Builds the event from "open", "arch" and "64" when CpuAbiUtils.is64Bit returns true,
            // otherwise "32"; if the locator returns null, nothing is sent.
            ServiceLocator.getStatisticsService()
                ?.sendEvent(
                    WlbEvent(
                        "open", "arch",
                        if (CpuAbiUtils.is64Bit()) "64" else "32"
                    )
                )
        }
    }
}
