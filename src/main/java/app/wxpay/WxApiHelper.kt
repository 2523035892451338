/*
 * Registers the WeChat SDK once with the configured app id, on first use, and sends requests
 * through it. This includes pay requests built from a parameter map. Pay results are posted as
 * WxPayRespEvent on the event bus. registered and api are shared mutable state: ensureRegistered
 * sets both, unregister resets the flag, and sendRequest and isPaySupported call ensureRegistered
 * first. isWxInstalled does not register, and while api is null it falls back to a package check.
 */
package app.wxpay

import config.AppConfig
import app.util.AppContext
import json.InfoMap
import app.device.EventBusKt
import app.event.WxPayRespEvent
import app.util.AppInfo
import app.util.JsonUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 SDK 注册与微信支付调起。
 */
object WxApiHelper {

    const val WECHAT_PACKAGE = "com.tencent.mm"

    @JvmField
    var registered = false

    @JvmField
    var api: IWXAPI? = null

    fun isPaySupported(): Boolean {
        ensureRegistered()
        // Elvis binds tighter than >=, so this reads (api?.wxAppSupportAPI ?: 0) >= 654314752. A
        // null api counts as unsupported.
        return api?.wxAppSupportAPI ?: 0 >= 654314752
    }

    fun isWxInstalled(): Boolean {
        return api?.isWXAppInstalled
            ?: AppInfo.isAppInstalled(AppContext.context, WECHAT_PACKAGE)
    }

    fun postEvent(respCode: Int) {
        EventBusKt.postEvent(WxPayRespEvent(respCode))
    }

    fun ensureRegistered() {
        if (registered) return
        val context = AppContext.context
        val appId = AppConfig.appId
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api?.registerApp(appId)
        registered = true
    }

    fun sendRequest(req: BaseReq?) {
        ensureRegistered()
        // Each request gets the current time in milliseconds as its transaction string before it
        // is sent.
        req?.transaction = System.currentTimeMillis().toString()
        api?.sendReq(req)
    }

    /**
     * 按支付参数调起微信支付。
     *
     * 缺失的字段取空字符串。
     */
    fun payWithParams(info: InfoMap?) {
        // A null map sends nothing. Missing keys become empty strings, and the request is still
        // sent.
        info ?: return
        val req = PayReq()
        req.appId = JsonUtils.getString(info, "appId", "")
        req.partnerId = JsonUtils.getString(info, "partnerId", "")
        req.prepayId = JsonUtils.getString(info, "prepayId", "")
        req.packageValue = JsonUtils.getString(info, "packageValue", "")
        req.nonceStr = JsonUtils.getString(info, "nonceStr", "")
        req.timeStamp = JsonUtils.getString(info, "timeStamp", "")
        req.sign = JsonUtils.getString(info, "sign", "")
        req.signType = JsonUtils.getString(info, "signType", "")
        sendRequest(req)
    }

    /**
     * Only the flag is cleared and api keeps its instance. The next ensureRegistered then creates
     * and registers a new one.
     */
    fun unregister() {
        if (registered) {
            api?.unregisterApp()
            registered = false
        }
    }
}
