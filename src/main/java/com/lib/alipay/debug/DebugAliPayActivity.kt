/*
 * Lets a tester paste order info, pay with it through AliPayHelper and see the resulting map as
 * JSON. The views are bound lazily by id and are first read after setContentView in onCreate.
 */
package com.lib.alipay.debug

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.toast.ToastUtils
import app.util.ClickGuard
import app.util.JsonUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.alipay.AliPayHelper
import com.lib.alipay.R
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView

/**
 * 调试支付宝订单信息与结果
 *
 */
@Route(path = "/alipay/activity/debug", name = "支付宝调试页面")
class DebugAliPayActivity : ImmersiveActivity() {

    val etOrderInfo: EditText by lazyActivityView(R.id.et_order_info)

    val btnPay: Button by lazyActivityView(R.id.btn_pay)

    val tvResult: TextView by lazyActivityView(R.id.tv_result)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_alipay)
        btnPay.setOnClickListener {
            // Taps that ClickGuard counts as too fast are dropped, so one quick double tap cannot
            // start two payments.
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            toPay()
        }
    }


    /**
     * 调起支付宝支付
     *
     */
    fun toPay() {
        val orderInfo = etOrderInfo.text.toString().trim()
        if (orderInfo.isNullOrEmpty()) {
            ToastUtils.showShortToast("请输入订单信息！")
            return
        }
        AliPayHelper.pay(this, orderInfo) {
            // The helper may answer from a TaskScheduler thread, so the text is set on the UI
            // thread; a null JSON result is shown as empty text.
            runOnUiThread {
                tvResult.text = JsonUtils.toJson(it) ?: ""
            }
        }
    }
}
