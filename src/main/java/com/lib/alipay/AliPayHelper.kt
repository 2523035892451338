/*
 * Wraps the Alipay SDK: it routes the SDK's log lines to Logcat and runs a payment, and every path
 * ends in exactly one call to the result callback. Invalid input is answered at once on the
 * caller's thread with local codes -1000 or -1001. Otherwise payV2 runs inside
 * TaskScheduler.execute, and the callback gets the SDK's own map, or -1002 with a memo if anything
 * is thrown.
 */
package com.lib.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.lib.base.util.ktx.isActivityAlive
import task.TaskScheduler

/**
 * 支付宝Sdk帮助类
 *
 */
class AliPayHelper {

    companion object {

        /**
         * 设置支付宝日志
         */
        fun setupLog() {
            // Each string the SDK hands to this lambda through Log.OooO0O0 is written at debug
            // level under the tag AliPay.
            com.alipay.sdk.interior.Log.OooO0O0 {
                Log.d("AliPay", "onLogLine: $it")
            }
        }

        /**
         * 支付
         */
        fun pay(activity: Activity?, orderInfo: String?, resCallback: (Map<String, String>) -> Unit) {
            //1、activity不合法
            if (!activity.isActivityAlive()) {
                val result = HashMap<String, String>().apply {
                    put("resultStatus", "-1000")
                    put("memo", "支付失败")
                }
                resCallback(result)
                return
            }
            //2、orderInfo不合法
            if (orderInfo.isNullOrEmpty()) {
                val result = HashMap<String, String>().apply {
                    put("resultStatus", "-1001")
                    put("memo", "无效订单信息")
                }
                resCallback(result)
                return
            }
            // From here on the callback may run inside TaskScheduler rather than on the caller's
            // thread, so callers that touch views must switch threads themselves, as
            // DebugAliPayActivity does with runOnUiThread.
            TaskScheduler.execute {
                try {
                    val alipay = PayTask(activity)
                    val payRes = alipay.payV2(orderInfo, true)
                    resCallback(payRes)
                } catch (e: Throwable) {
                    val result = HashMap<String, String>().apply {
                        put("resultStatus", "-1002")
                        put("memo", "支付异常")
                    }
                    resCallback(result)
                }
            }
        }

    }
}
