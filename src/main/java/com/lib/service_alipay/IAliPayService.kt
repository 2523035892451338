/*
 * Payment service contract reached through the route lookup in opt; toPay reports its result as a
 * string map.
 */
package com.lib.service_alipay

import android.app.Activity
import com.lib.service.services.IBaseService
import app.device.ServiceLocator

interface IAliPayService : IBaseService {

    fun setupLog()

    fun toDebugPage()

    fun toPay(activity: Activity?, payInfo: String?, payStateCallBack: (Map<String, String?>) -> Unit)


    companion object {

        // Resolves the /alipay/service route through ServiceLocator; the plain as cast throws if
        // nothing or another type comes back.
        @JvmStatic
        fun opt(): IAliPayService {
            return ServiceLocator.navigate("/alipay/service") as IAliPayService
        }
    }
}
