/*
 * Receives WeChat payment results in an activity that only logs and forwards. onCreate builds the
 * IWXAPI and has it parse the launch intent, with this activity as the event handler. onNewIntent
 * re-parses with the same API. In onResp, only pay-command responses are forwarded, as their
 * errCode, to WxApiHelper, and the activity finishes after any response. Requests are only logged
 * and leave the activity open.
 */
package com.zendalor.core.third.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.wxpay.WxApiHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfig

open class BaseWXPayEntryActivity : Activity(), IWXAPIEventHandler {

    val tag: String = "BaseWXPayEntryActivity"

    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(tag, """onCreate: ${this}""")
        try {
            wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure while creating or parsing closes the activity rather than leaving an empty
            // screen.
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        Log.i(tag, """onNewIntent: $this, $intent""")
        // Stored so that later getIntent calls return the newest intent. wxApi may still be null
        // here, in which case the safe call skips handling.
        setIntent(intent)
        try {
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onReq(baseReq: BaseReq?) {
        Log.i(tag, """onReq: ${this}, $baseReq""")
    }

    override fun onResp(baseResp: BaseResp?) {
        Log.i(tag, """onResp: ${this}, $baseResp""")
        if (baseResp != null) {
            // Other response types skip the event but still reach finish below.
            if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Log.d(tag, "onPayFinish, ${this}, errCode = ${baseResp.errCode}")
                WxApiHelper.postEvent(baseResp.errCode)
            }
        }
        finish()
    }


}
