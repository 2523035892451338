/*
 * Hosts WeChat SDK callbacks in a short-lived activity. On create or on a new intent it builds an
 * IWXAPI with the configured app id and passes the intent, itself as the event handler, and that
 * API to WxEventDispatcher. Any request closes the activity at once. A response is first handed to
 * the dispatcher and then the activity closes.
 */
package com.zendalor.core.third.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfig
import wxhandler.WxEventDispatcher

open class BaseWXEntryActivity : Activity(), IWXAPIEventHandler {

    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true)
        val api = wxApi
        if (intent != null && api != null) {
            WxEventDispatcher.handleIntent(intent, this, api)
        }
    }

    /**
     * The intent is taken from the parameter and setIntent is not called, so getIntent still
     * returns the one from creation.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val api = wxApi
        if (intent != null && api != null) {
            WxEventDispatcher.handleIntent(intent, this, api)
        }
    }

    override fun onReq(baseReq: BaseReq?) {
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        WxEventDispatcher.dispatchResp(baseResp)
        finish()
    }
}
