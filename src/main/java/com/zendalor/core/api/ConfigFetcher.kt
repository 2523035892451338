/*
 * Wraps each ConfigApi call in one pipeline: it subscribes on the io scheduler, delivers results
 * on the main thread, and translates them into RequestCallback calls. On success the callback gets
 * onSuccess and then onCompleted. On error, ErrorObserver routes to handleError, which calls
 * onFail and then onCompleted, so onCompleted follows either outcome. The methods return nothing,
 * so the caller learns the result only through the callback.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.FeatureAuthRequestData
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import com.lib.remote.RequestCallback
import mainthread.MainThreadScheduler
import schedulers.SchedulerProvider

/**
 * Config 请求集中处理：featureAuth / 首页 / 我的 / 工具。
 *   - 统一 subscribe 样板与错误回调。
 */
object ConfigFetcher {

    /**
     * 激活功能点。
     */
    fun featureAuth2(picType: String?, type: String?, callback: RequestCallback<Any>) {
        // Same request as featureAuthWithExtra, with the extra field passed as null.
        featureAuthWithExtra(picType, type, null, callback)
    }

    /**
     * 激活功能点，附带扩展字段。
     */
    fun featureAuthWithExtra(
        picType: String?,
        type: String?,
        extra: String?,
        callback: RequestCallback<Any>
    ) {
        // A service is obtained from ApiProvider on every call, and all three fields go into one
        // FeatureAuthRequestData body.
        ApiClient.apiProvider.getConfigApi()
            .featureAuth(
                FeatureAuthRequestData(picType, type, extra)
            )
            .subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(object : ErrorObserver<Any>() {
                // ErrorObserver delivers the failure here as a code and an optional message;
                // onCompleted comes after onFail so it runs on this path as well.
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                // The response is declared as Any, so the callback receives it untyped.
                override fun onNext(data: Any) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }

    /**
     * 获取首页配置
     */
    @JvmStatic
    fun fetchHomeConfig(callback: RequestCallback<HomeInfoEntity>) {
        // This is the only method marked @JvmStatic, so Java callers can reach it without
        // INSTANCE.
        ApiClient.apiProvider.getConfigApi()
            .getHomeConfig()
            .subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(object : ErrorObserver<HomeInfoEntity>() {
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                override fun onNext(data: HomeInfoEntity) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }

    /**
     * 获取我的页配置
     */
    fun fetchMineInfo(callback: RequestCallback<ToolInfoEntity>) {
        // Same pattern as fetchHomeConfig; the result arrives on the main thread.
        ApiClient.apiProvider.getConfigApi()
            .getMineInfo()
            .subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(object : ErrorObserver<ToolInfoEntity>() {
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                override fun onNext(data: ToolInfoEntity) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }

    /**
     * 获取工具页配置
     */
    fun fetchToolsInfo(callback: RequestCallback<ToolInfoEntity>) {
        // Mine and tools results are both typed ToolInfoEntity, and a callback can serve either.
        ApiClient.apiProvider.getConfigApi()
            .getToolsInfo()
            .subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(object : ErrorObserver<ToolInfoEntity>() {
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                override fun onNext(data: ToolInfoEntity) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }
}
