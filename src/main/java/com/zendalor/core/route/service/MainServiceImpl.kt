/*
 * Registers with ARouter at "/ar/service" so other modules can reach main-app features through
 * IMainService without depending on them directly. Each method forwards to one app-level helper,
 * such as Router, PermissionUtil, UpgradeSdkHelper, AppSettings or ApiClient, and the class keeps
 * no state, so calls may come in any order.
 */
package com.zendalor.core.route.service

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.zendalor.core.api.ApiClient
import com.zendalor.core.api.ScanHostConfig
import com.zendalor.core.permission.PermissionUtil
import com.zendalor.core.route.Router
import com.zendalor.core.upgrade.UpgradeSdkHelper
import com.lib.main_service.IMainService
import json.InfoMap
import app.debug.AppSettings
import app.debug.TrialManager
import order.report.PayReportHandler
import ad.LaunchStats
import app.util.AppContext
import app.util.UrlParamParser
import app.wxpay.WxApiHelper

@Route(path = "/ar/service", name = "主服务")
class MainServiceImpl : IMainService {

    override fun deeplink(url: String?) {
        deeplink(url, null)
    }

    /**
     * A link that Router treats as a deeplink scheme goes to dealDeeplink, and params are dropped.
     * Any other non-null link is opened with params, and a null link returns without doing
     * anything.
     */
    override fun deeplink(url: String?, params: Map<String, String>?) {
        if (Router.isDeeplinkScheme(url)) Router.dealDeeplink(url) else Router.openWithParams(url ?: return, params)
    }

    /**
     * Wider than the scheme check in deeplink: an account URL counts as inner here, even though
     * deeplink would send it through openWithParams.
     */
    override fun isInnerDeeplink(url: String?): Boolean {
        return Router.isDeeplinkScheme(url)
                || UrlParamParser.isAccountUrl(url)
    }

    override fun checkReport() {
        PayReportHandler.requestReport()
    }

    override fun getFirstLaunchTime(): Long {
        return LaunchStats.getFirstLaunchTime()
    }

    override fun trialMode(): Boolean = TrialManager.isTrialAvailable()

    override fun openPrivacy() = PermissionUtil.openUserSecretPage()

    override fun openPrivacySummary() = PermissionUtil.openSummarySecretPage()

    override fun openTeenagerProtocol() = PermissionUtil.openYouthSecretPage()

    override fun openUserProtocol() = PermissionUtil.openUserAgreementPage()

    /**
     * The nullable callback is wrapped so PermissionUtil always gets a non-null lambda; a null
     * callback just means nothing runs when PermissionUtil calls back.
     */
    override fun requestStorageCameraPermission(activity: FragmentActivity?, callback: (() -> Unit)?) {
        PermissionUtil.requestStorageThenCamera(activity) {
            callback?.invoke()
        }
    }

    override fun requestAppUpgrade(showUI: Boolean) {
        if (showUI) UpgradeSdkHelper.instance.manualCheck() else UpgradeSdkHelper.instance.autoCheck()
    }

    override fun getApplication(): Application = AppContext.application()

    override fun optEnv(): String? {
        return ScanHostConfig.hostResolver.resolveEnv()
    }

    override fun isFuncUsed(): Int = AppSettings.getFuncUsed()

    override fun responseEncrypt(): Boolean = AppSettings.isResponseEncrypt()

    override fun getCommonQueryParams(): Map<String, String> {
        return ApiClient.apiProvider.getRemoteConfig().provideCommonQueryParams()
    }

    override fun optRemoteConfig(): Any {
        return ApiClient.apiProvider.getRemoteConfig()
    }

    override fun sendWxPayEvent(wxEvent: InfoMap?) {
        WxApiHelper.payWithParams(wxEvent)
    }
}
