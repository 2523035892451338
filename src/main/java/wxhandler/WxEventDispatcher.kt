/*
 * Bridges WeChat SDK callbacks. handleIntent passes an incoming intent to the SDK together with
 * the given handler. dispatchResp forwards payment results to WxApiHelper by error code and only
 * logs other response types.
 */
package wxhandler

import android.app.Activity
import android.content.Intent
import android.util.Log
import app.wxpay.WxApiHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调分发：把微信传来的 Intent 交给 SDK 解析，回调结果按类型转发
 */
object WxEventDispatcher {

    private const val TAG = "WxEventDispatcher"

    /**
     * 不是微信的 Intent 时关闭回调页
     */
    @JvmStatic
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler, api: IWXAPI) {
        // An exception from the SDK counts as not handled, so an Activity handler is still
        // finished.
        val handled = try {
            api.handleIntent(intent, handler)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (!handled) {
            (handler as? Activity)?.finish()
        }
    }

    /**
     * 支付结果发出 WxPayRespEvent，其他结果 (分享等) 只记录
     */
    @JvmStatic
    fun dispatchResp(resp: BaseResp?) {
        // A null response is dropped before anything is logged.
        resp ?: return
        Log.i(TAG, "dispatchResp: type = ${resp.type}, errCode = ${resp.errCode}")
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxApiHelper.postEvent(resp.errCode)
        }
    }
}
