package com.lib.account.api

import app.net.base.ErrorObserver
import app.util.AppContext
import com.lib.account.AccountPrefs
import com.lib.account.data.UserInfoData
import com.lib.main_service.IMainService
import com.lib.remote.RemoteConfig
import com.lib.remote.RemoteServiceFactory
import com.lib.remote.RequestCallback
import io.reactivex.Observable
import json.InfoMap
import mainthread.MainThreadScheduler
import schedulers.SchedulerProvider

/**
 * 账号请求：在 io 线程请求，回调在主线程，onCompleted 跟在 onSuccess / onFail 之后
 */
object AccountApi {

    private fun service(): AccountService = RemoteServiceFactory.createService(
        AppContext.getContext(),
        AccountService::class.java,
        IMainService.opt().optRemoteConfig() as RemoteConfig
    )

    /**
     * 获取当前用户信息
     */
    fun fetchUserInfo(callback: RequestCallback<UserInfoData>, isBusiness: Boolean) {
        subscribe(service().fetchUserInfo(isBusiness), callback)
    }

    /**
     * 用户中心登录成功后获取登录用户信息
     */
    fun fetchLoginUserInfo(callback: RequestCallback<UserInfoData>) {
        subscribe(service().fetchLoginUserInfo(), callback)
    }

    /**
     * 票据在调用时取出放入请求体：本地账号数据随后就会被清除
     */
    fun logout(callback: RequestCallback<Any>) {
        subscribe(service().logout(InfoMap().put("ticket", AccountPrefs.getString("ticket"))), callback)
    }

    private fun <T : Any> subscribe(call: Observable<T>, callback: RequestCallback<T>) {
        call.subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(object : ErrorObserver<T>() {
                override fun handleError(code: Int, message: String?) {
                    callback.onFail(code, message)
                    callback.onCompleted()
                }

                override fun onNext(data: T) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }
}
