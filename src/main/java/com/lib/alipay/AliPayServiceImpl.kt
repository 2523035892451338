/*
 * Exposes AliPayHelper as the ARouter service at /alipay/service. It turns on SDK logging during
 * application init only when DebugConfig.isDebug is set, and opens the debug payment page on
 * request.
 */
package com.lib.alipay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import app.util.AppContext
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.alipay.debug.DebugAliPayActivity
import com.lib.service_alipay.IAliPayService
import config.DebugConfig

/**
 * 支付宝实现类
 *
 */
@Route(path = "/alipay/service", name = "支付宝服务")
class AliPayServiceImpl : IAliPayService {

    override fun init(context: Context?) {
        super.init(context)
    }

    override fun init(application: Application) {
        super.init(application)
        if (DebugConfig.isDebug) {
            setupLog()
        }
    }

    override fun setupLog() {
        AliPayHelper.setupLog()
    }

    override fun toDebugPage() {
        // The activity is started from the application context, which has no task of its own,
        // hence FLAG_ACTIVITY_NEW_TASK; if appContext() returns null, nothing is opened.
        AppContext.appContext()?.let {
            Intent(it, DebugAliPayActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(this)
            }
        }
    }

    override fun toPay(activity: Activity?, orderInfo: String?, resCallback: (Map<String, String?>) -> Unit) {
        AliPayHelper.pay(activity, orderInfo, resCallback)
    }

}
