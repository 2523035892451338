/*
 * Runs the two report calls with the same callback order as ConfigFetcher: onSuccess or onFail,
 * each followed by onCompleted. Results here are observed on the io scheduler, not on the
 * main-thread scheduler.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.report.NeedReportData
import com.lib.remote.RequestCallback
import json.InfoMap
import schedulers.SchedulerProvider

 object ReportRepository {

    fun fetchNeedReport(callback: RequestCallback<NeedReportData>) {
        ApiClient.apiProvider.getReportApi()
            .needReport()
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.io())
            .subscribe(object : ErrorObserver<NeedReportData>() {
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                override fun onNext(data: NeedReportData) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }

    fun finishReport(orderNo: String, callback: RequestCallback<Any>) {
        ApiClient.apiProvider.getReportApi()
            .finishReport(InfoMap().apply { put("orderNo", orderNo) })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.io())
            .subscribe(object : ErrorObserver<Any>() {
                override fun handleError(errorCode: Int, message: String?) {
                    callback.onFail(errorCode, message)
                    callback.onCompleted()
                }

                override fun onNext(data: Any) {
                    callback.onSuccess(data)
                    callback.onCompleted()
                }
            })
    }
}
