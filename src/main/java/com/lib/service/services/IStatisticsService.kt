/*
 * Contract for event reporting and device identity: send events, read the event header JSON, and
 * fetch identifiers and hardware details.
 */
package com.lib.service.services

import com.lib.service.data.WlbEvent
import org.json.JSONObject

interface IStatisticsService : IBaseService {

    fun sendEvent(event: WlbEvent)

    ///获取App 的 uid
    fun get50Uid(): String

    fun get50Uuid(): String

    fun getHeaderInfo(): JSONObject?

    fun getAndroidId(): String

    fun getBrand(): String

    fun getFirstGetUidIsEmpty(): Int

    fun getIccid(): String

    fun getImei(): String

    fun getImsi(): String

    fun getMac(): String

    fun getModel(): String

    fun getOaid(): String

    fun getResolution(): String

    /**
     * Takes no value; pairs with getFirstGetUidIsEmpty, which reads the flag as an Int.
     */
    fun setFirstGetUidIsEmpty()

}
