/*
 * Implements the statistics contract by delegation: events and the header go to EventReporter,
 * device identifiers to DeviceInfo, and setup to StatisticInitializer. It is registered under the
 * /statistics/service route. Each String getter maps a null from DeviceInfo to an empty string.
 */
package com.lib.statistics

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import app.device2.DeviceInfo
import app.device2.StatisticInitializer
import com.lib.service.data.WlbEvent
import com.lib.service.services.IStatisticsService
import report.EventReporter
import org.json.JSONObject

@Route(name = "统计服务", path = "/statistics/service")
class StatisticsServiceImpl : IStatisticsService {

    /**
     * Only forwards to the interface default, which does nothing; real setup happens in the
     * Application overload.
     */
    override fun init(context: Context?) {
        super.init(context)
    }

    /**
     * Hands the Application to StatisticInitializer; this is the only init path here with an
     * effect.
     */
    override fun init(application: Application) {
        StatisticInitializer.init(application)
    }

    override fun get50Uid(): String {
        return DeviceInfo.getWlbUid() ?: ""
    }

    override fun get50Uuid(): String {
        return DeviceInfo.getWlbUuid() ?: ""
    }

    override fun sendEvent(event: WlbEvent) {
        EventReporter.report(event)
    }

    override fun getHeaderInfo(): JSONObject? {
        return EventReporter.getHeaderInfo()
    }

    override fun getAndroidId(): String {
        return DeviceInfo.getAndroidId() ?: ""
    }

    override fun getBrand(): String {
        return DeviceInfo.getBrand() ?: ""
    }

    /**
     * Returns the Int flag directly, with no fallback, unlike the String getters.
     */
    override fun getFirstGetUidIsEmpty(): Int {
        return DeviceInfo.getFirstUidEmptyFlag()
    }

    override fun getIccid(): String {
        return DeviceInfo.getIccid() ?: ""
    }

    override fun getImei(): String {
        return DeviceInfo.getImei() ?: ""
    }

    override fun getImsi(): String {
        return DeviceInfo.getImsi() ?: ""
    }

    override fun getMac(): String {
        return DeviceInfo.getMac() ?: ""
    }

    override fun getModel(): String {
        return DeviceInfo.getModel() ?: ""
    }

    override fun getOaid(): String {
        return DeviceInfo.getOaid() ?: ""
    }

    override fun getResolution(): String {
        return DeviceInfo.getResolution() ?: ""
    }


    /**
     * Delegates to DeviceInfo.markFirstUidState without passing any value.
     */
    override fun setFirstGetUidIsEmpty() {
        DeviceInfo.markFirstUidState()
    }

}
