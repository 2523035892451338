package com.zendalor.core.route

import android.app.Activity
import android.util.Log
import ad.ActivityLauncher
import app.debug.TrialManager
import app.device.ServiceLocator
import app.toast.ToastUtils
import app.util2.toIntOrDefault
import app.util.UrlParamParser
import com.zendalor.core.api.ConfigFetcher
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.zendalor.os.VisibleObserver
import com.lib.base.callback.ICallback
import com.lib.remote.RequestCallback
import app.util.AppContext
import task.TaskScheduler

class Router {

    companion object {

        /**
         * Placeholder host written by buildUrl and replaced with the app's package name in
         * dealDeeplink; isDeeplinkScheme accepts links that still contain it.
         */
        private const val SCAN_PLACEHOLDER = "{scan_2345}"

        private const val scheme = "app"

        // 排除的页面
        private val excludedPaths = arrayOf(
            "/ar/activity/main",
            "/ar/activity/subfeatures",
            "activity/debug"
        )

        /**
         * 路由 跳转
         */
        @JvmStatic
        fun navigateWithData(
            actPath: String,
            data: FeatureEntryData?,
            extraParams: Map<String, String>? = null,
        ) {
            // Without extras the data map is used as is and may be null. Otherwise both maps are
            // merged into a new one where extras win on a duplicate key, e.g. data {type=a} plus
            // extras {type=b} gives type=b.
            val params = if (extraParams.isNullOrEmpty()) {
                data?.toMap()
            } else {
                val dataParams = data?.toMap()
                HashMap<String, String>().apply {
                    if (!dataParams.isNullOrEmpty()) {
                        putAll(dataParams)
                    }
                    putAll(extraParams)
                }
            }
            openWithParams(actPath, params)
        }

        @JvmStatic
        fun openWithParams(actPath: String, params: Map<String, String>? = null) {
            val url = buildUrl(actPath, params)
            dealDeeplink(url)
        }

        @JvmStatic
        fun dealDeeplink(deeplink: String?, statisticKey: String? = null) {
            Log.d("Router", "dealDeeplink: $deeplink")
            if (deeplink.isNullOrEmpty()) {
                return
            }
            // Links with any other scheme or host are dropped silently, so http URLs never reach
            // the router through here.
            if (!isDeeplinkScheme(deeplink)) {
                return
            }
            // Every occurrence of the placeholder is replaced, so links built by buildUrl get the
            // package name as their host.
            var link = deeplink.replace(SCAN_PLACEHOLDER, AppContext.ctx().packageName)
            if (link.isNotEmpty()) {
                // Only a link containing '?' is parsed for parameters. A link without one, or one
                // whose parse returns null, starts with an empty map.
                var params: HashMap<String, String>? =
                    if (link.contains("?")) UrlParamParser.parseParams(link) else null
                if (params == null) {
                    params = HashMap()
                }
                if (!statisticKey.isNullOrEmpty()) {
                    // The statistics key travels as a parameter, so a non-empty key alone is
                    // enough to take the VIP-check branch below.
                    params["key_statistics_type"] = statisticKey
                }
                // check vip 优先处理
                if (params.isNotEmpty()) {
                    // The query is stripped with getPureUrl, and the parameters travel separately
                    // as postcard string extras.
                    dealDeeplinkWithCheckVip(
                        UrlParamParser.getPureUrl(link),
                        params,
                        statisticKey
                    )
                } else {
                    // With no parameters at all, the link is navigated unchanged.
                    openUrl(link)
                }
            }
        }

        /**
         * 含有vip校验逻辑的路由跳转
         */
        private fun dealDeeplinkWithCheckVip(
            url: String,
            params: HashMap<String, String>?,
            statisticKey: String?,
        ) {
            // Navigation is gated only when key_check_vip is 1; any other value, or no such key,
            // navigates directly.
            if (params != null && params.containsKey("key_check_vip")) {
                var type = params["key_type"]
                var checkVip = params["key_check_vip"].toIntOrDefault(0)
                if (checkVip == 1) {
                    // The pending navigation is wrapped as the callback, so it runs only after the
                    // access check passes. The current visible activity passed here may be null.
                    navigateWithoutTag(
                        VisibleObserver.getInstance().getCurrentActivity(),
                        type,
                        statisticKey,
                        params["tabType"],
                        { RouteNavigator.navigate(url, params) },
                    )
                } else {
                    RouteNavigator.navigate(url, params)
                }
            } else {
                RouteNavigator.navigate(url, params)
            }
        }

        private fun openUrl(url: String) {
            RouteNavigator.navigate(url, null)
        }

        private fun buildUrl(act: String, params: Map<String, String>?): String {
            val deeplink = "$scheme://$SCAN_PLACEHOLDER$act"
            return UrlParamParser.appendParams(deeplink, params)
        }

        /**
         * 功能跳转
         */
        fun navigate(activity: Activity, data: FeatureEntryData?, function: (() -> Unit)?) {
            // A null entry does nothing, not even the access check.
            data ?: return
            navigateWithoutTag(
                activity,
                data.type,
                data.statisticsType,
                data.tabType,
                function,
            )
        }

        fun navigateWithoutTag(
            activity: Activity?,
            type: String?,
            statisticsType: String?,
            tabType: String?,
            function: (() -> Unit)?,
        ) {
            // Delegates with an empty tag to the full check.
            checkAndNavigate(activity, type, statisticsType, "", tabType, function)
        }

        fun checkAndNavigate(
            activity: Activity?,
            type: String?,
            statisticsType: String?,
            tag: String?,
            tabType: String?,
            function: (() -> Unit)?,
        ) {
            // When a trial is available, the trial dialog is scheduled through TaskScheduler. The
            // return skips the local VIP check and the direct request.
            if (TrialManager.isTrialAvailable()) {
                TaskScheduler.schedule {
                    checkLoginAndNavigate(activity, type, tag, statisticsType, tabType, function)
                }
                return
            }
            // With no feature type no request is made, so the local VIP flag decides: a VIP user
            // gets the callback run and anyone else gets the statistics page.
            if (type.isNullOrEmpty()) {
                if (ServiceLocator.getAccountService().isVip()) {
                    function?.invoke()
                } else {
                    ActivityLauncher.openStatisticsPage(statisticsType, tabType, null)
                }
                return
            }
            requestAndNavigate(type, statisticsType, tag, tabType, function)
        }

        private fun requestAndNavigate(
            type: String?,
            statisticsType: String?,
            tag: String?,
            tabType: String?,
            function: (() -> Unit)?,
        ) {
            // The result arrives asynchronously, and function runs only from onSuccess.
            ConfigFetcher.featureAuthWithExtra(
                type,
                statisticsType,
                tag,
                object : RequestCallback<Any> {

                    override fun onCompleted() {
                        super.onCompleted()
                    }

                    override fun onFail(code: Int, message: String?) {
                        super.onFail(code, message)
                        Log.w("Router", "onFail: $code, $message")
                        // A 401 starts login, and a successful login repeats the whole request
                        // with the same arguments, so navigation resumes without another tap. A
                        // failed or cancelled login only shows a toast.
                        if (code == 401) {
                            ServiceLocator.getAccountService().gotoLogin(callback = object : ICallback<Boolean> {
                                override fun onResult(data: Boolean?) {
                                    if (data == true) {
                                        requestAndNavigate(type, statisticsType, tag, tabType, function)
                                    } else {
                                        ToastUtils.showShortToast("使用此功能需要登录哟~")
                                    }
                                }
                            })
                        } else if (code == 403) {
                            // A 403 opens the statistics page, the same outcome as a non-VIP user
                            // in checkAndNavigate.
                            ActivityLauncher.openStatisticsPage(statisticsType, tabType, null)
                        } else {
                            // Other codes show the server message, or a fixed network-error text
                            // when the message is null or empty.
                            val errorMsg = if (message.isNullOrEmpty()) "网络异常，请稍后重试" else message
                            ToastUtils.showShortToast(errorMsg)
                        }
                    }

                    override fun onSuccess(data: Any?) {
                        function?.invoke()
                    }
                },
            )
        }

        private fun checkLoginAndNavigate(
            activity: Activity?,
            type: String?,
            tag: String?,
            statisticsType: String?,
            tabType: String?,
            function: (() -> Unit)?,
        ) {
            // The two handlers serve the dialog's two actions: one opens the statistics page, the
            // other runs the authorization request through onLoginDialogConfirmed.
            TrialManager.showTrialDialog(
                activity,
                { dialog -> showDialog(statisticsType, tabType, dialog) },
                { dialog -> onLoginDialogConfirmed(type, statisticsType, tag, tabType, function, dialog) },
            )
        }

        private fun showDialog(statisticsType: String?, tabType: String?, dialog: TwoButtonDialog) {
            ActivityLauncher.openStatisticsPage(statisticsType, tabType, null)
        }

        private fun onLoginDialogConfirmed(
            type: String?,
            statisticsType: String?,
            tag: String?,
            tabType: String?,
            function: (() -> Unit)?,
            sender: TwoButtonDialog,
        ) {
            requestAndNavigate(type, statisticsType, tag, tabType, function)
        }

        @JvmStatic
        fun isInternalRoute(path: String?): Boolean {
            if (path.isNullOrEmpty() || path.startsWith("http")) {
                return false
            }

            for (excluded in excludedPaths) {
                if (path.contains(excluded)) {
                    return false
                }
            }

            return true
        }

        @JvmStatic
        fun isCameraLink(deepLink: String?): Boolean {
            // This is a substring match, so the segment may appear anywhere in the link, and null
            // returns false.
            return deepLink?.contains("/ar/activity/camera") ?: false
        }

        fun isDeeplinkScheme(deeplink: String?): Boolean {
            if (deeplink == null) {
                return false
            }
            // Accepts links that still hold the placeholder host, or links already using the fixed
            // host com.zendalor.tomato.
            if (deeplink.startsWith("$scheme://$SCAN_PLACEHOLDER")) {
                return true
            }
            return deeplink.startsWith("$scheme://com.zendalor.tomato")
        }
    }
}
