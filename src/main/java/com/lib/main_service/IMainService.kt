/*
 * Declares app-wide operations other modules reach through opt(). These are app state queries,
 * permission and upgrade requests, protocol pages, deeplink handling and common request
 * parameters, all resolved from ServiceLocator's "/ar/service" route.
 */
package com.lib.main_service

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.lib.service.services.IBaseService
import json.InfoMap
import kotlin.jvm.JvmStatic
import app.device.ServiceLocator

interface IMainService : IBaseService {

    fun getFirstLaunchTime(): Long

    // 判断是否使用过
    fun isFuncUsed(): Int

    /**
     * 获取应用 Application
     */
    fun getApplication(): Application

    /**
     * 获取环境信息
     */
    fun optEnv(): String?

    fun trialMode(): Boolean
    fun optRemoteConfig(): Any
    fun responseEncrypt(): Boolean

    /**
     * Both activity and callback are nullable, so an implementation has to cope with either being
     * absent.
     */
    fun requestStorageCameraPermission(activity: FragmentActivity?, callback: (() -> Unit)?)

    fun requestAppUpgrade(upgrade: Boolean = false)

    fun openUserProtocol()

    fun openPrivacySummary()

    fun openPrivacy()

    fun openTeenagerProtocol()

    /**
     * 判断是否是应用内部上的 deeplink
     */
    fun isInnerDeeplink(link: String?): Boolean

    /**
     * 处理 deeplink 跳转
     *
     * @param link 链接
     */
    fun deeplink(link: String?)

    /**
     * 处理 deeplink 跳转
     *
     * @param link 链接
     */
    fun deeplink(link: String?, params: Map<String, String>? = null)

    /**
     * 返回所有的 request params 信息
     *
     * @return params
     */
    fun getCommonQueryParams(): Map<String, String>

    fun checkReport()

    fun sendWxPayEvent(event: InfoMap?)

    companion object {
        // The `as` cast throws ClassCastException if the object registered at this route does not
        // implement IMainService.
        @JvmStatic
        fun opt(): IMainService = ServiceLocator.navigate("/ar/service") as IMainService
    }
}
