/*
 * Supplies the app's link addresses: one fixed constant, plus getters that read a string resource
 * through AppContext. Four getters return the resource text as it is. getCallCenterUrl and
 * getVipUrl instead go through getUrlForRes, which treats the resource as a path and puts the
 * default base URL from ScanHostConfig.hostResolver in front of it. Every getter needs AppContext
 * to supply a context when it is called.
 */
package app.constants

import androidx.annotation.StringRes
import app.util.AppContext
import com.zendalor.R
import com.zendalor.core.api.ScanHostConfig

/**
 * 统一管理应用中所有URL的常量类
 */
class AppUrls {
    companion object {
        // region Static URLs

        /**
         * 工信部备案链接
         */
        const val BEIAN_URL = "https://beian.miit.gov.cn"

        // endregion

        // 客服中心
        @JvmStatic
        fun getCallCenterUrl(): String = getUrlForRes(R.string.url_call_center)

        // 隐私政策概要
        @JvmStatic
        fun getPrivacySummaryUrl(): String {
            return AppContext.getContext().getString(R.string.url_privacy_summary)
        }

        // 隐私政策
        @JvmStatic
        fun getPrivacyUrl(): String {
            return AppContext.getContext().getString(R.string.url_privacy)
        }

        // 青少年使用协议
        @JvmStatic
        fun getTeenagerProtocolUrl(): String {
            return AppContext.getContext().getString(R.string.url_teenager_protocol)
        }

        // VIP会员协议
        @JvmStatic
        fun getVipUrl(): String = getUrlForRes(R.string.url_vip)

        // 用户协议
        @JvmStatic
        fun getUserProtocolUrl(): String {
            return AppContext.getContext().getString(R.string.url_user_protocol)
        }

        // 通用方法，用于获取和构建URL
        @JvmStatic
        fun getUrlForRes(@StringRes resId: Int): String {
            val path = AppContext.getContext().getString(resId)
            return buildUrl(path)
        }

        /**
         * Joins the two by plain concatenation and adds or removes no separator between the base
         * URL and the path.
         */
        @JvmStatic
        fun buildUrl(path: String): String = ScanHostConfig.hostResolver.getDefaultBaseUrl() + path
    }
}
