/*
 * Gates app update checks behind a configured app key and network connectivity, and initializes
 * the update manager lazily on the first check if startup did not already do it. autoCheck and
 * manualCheck differ only in the flag passed to UpgradeManager.checkUpdate. Both go through
 * checkNetworkAndInit, which calls init while the shared initialized flag is still false. init
 * builds the config from the app key and a list of activity class names for setPopBlackList.
 */
package com.zendalor.core.upgrade

import android.app.Application
import com.zendalor.R
import com.zendalor.core.ui.flash.view.FlashActivity
import com.upgrade2345.upgradecore.config.UpgradeConfig
import com.upgrade2345.upgradecore.manager.UpgradeManager
import kotlin.LazyThreadSafetyMode
import config.AppConfig
import app.util.AppContext
import log.LogUtil
import util.NetworkUtils
import app.device.ServiceLocator
import app.toast.ToastUtils

class UpgradeSdkHelper {

    // Lazy hold until first use; subsequent calls reuse the same instance.
    companion object {
        const val TAG = "UpgradeHelper"

        // 标识 升级SDK 是否已经初始化
        @JvmField
        var initialized = false

        @JvmStatic
        val instance: UpgradeSdkHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpgradeSdkHelper()
        }

        @JvmStatic
        fun isAppKeyEmpty(): Boolean = AppConfig.appKey.isNullOrEmpty()
    }

    fun autoCheck() {
        if (isAppKeyEmpty()) return
        if (!checkNetworkAndInit()) return
        LogUtil.info(TAG, "autoCheck")
        UpgradeManager.checkUpdate(AppContext.context(), false)
    }

    fun manualCheck() {
        if (isAppKeyEmpty()) return
        if (!checkNetworkAndInit()) return
        LogUtil.info(TAG, "manualCheck")
        UpgradeManager.checkUpdate(AppContext.context(), true)
    }

    fun init(application: Application) {
        if (isAppKeyEmpty()) return
        if (initialized) return
        try {
            UpgradeManager.init(
                application,
                false,
                UpgradeConfig.UpgradeConfigBuilder()
                    .setAppkey(AppConfig.appKey)
                    // 升级兼容回调黑名单配置
                    .setPopBlackList(
                        listOf(
                            FlashActivity::class.java.name,
                            ServiceLocator.getH5Service().getBridgeWebActivityName(),
                        )
                    )
                    .build(),
            )
            // Reached only when UpgradeManager.init does not throw, so after an exception the flag
            // stays false and the next check calls init again.
            initialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true whenever the network is connected, even if init inside was skipped or threw;
     * when offline it returns false after showing the network error toast.
     */
    fun checkNetworkAndInit(): Boolean {
        return if (NetworkUtils.isNetworkConnected(AppContext.context())) {
            if (!initialized) {
                val app = AppContext.application()
                init(app)
            }
            true
        } else {
            ToastUtils.showShortToastRes(R.string.network_exception)
            false
        }
    }

}
