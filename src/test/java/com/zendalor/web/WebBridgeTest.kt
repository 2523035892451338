/*
 * Robolectric tests that act as the VIP H5 page's script against the app's JS bridge. Each test
 * opens the page from MainActivity's VIP banner, sends calls with OpenedPage.call, and checks the
 * reply codes and the last message the app evaluated into the page. The replies use 200 for
 * handled and -100 for an unknown method or a missing argument. Work that waits on the test
 * backend, the user center or a payment is polled with WebPages.waitFor.
 */
package com.zendalor.web

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import app.device.ServiceLocator
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.usercenter2345.UserCenterSDK
import com.usercenter2345.library1.model.User
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.tomato.wxapi.WXPayEntryActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.tencent.mm.opensdk.channel.a.a as WxMessage

/** The page calls the app through the bridge as the VIP page's script does, and hears back. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    /**
     * Clears ClickGuard's lastClickTime and FileProvider's cached roots before every test, so no
     * tap or path from an earlier test carries over.
     */
    @Before
    fun setUp() = WebPages.freshProcess()

    /** The VIP page, opened from the Mine tab's VIP banner and loaded. */
    private fun vipPage(app: Application): OpenedPage {
        // The banner tap is expected to start BridgeWebActivity; WebPages.opened asserts that
        // intent and builds the activity from it.
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .findViewById<View>(R.id.vg_vip_container).performClick()
        // loaded() reports the load to the WebViewClient, which installs the page side of the
        // bridge that the calls below go through.
        return WebPages.opened(app).loaded()
    }

    private fun OpenedPage.waitForPage(method: String): JSONObject {
        // Polls for up to 10 s. On a timeout, the assertion after it fails and names the method
        // actually sent last, rather than failing with a NullPointerException on the data.
        WebPages.waitFor { lastToPage()?.optString("method") == method }
        assertEquals(method, lastToPage()?.optString("method"))
        return lastToPage()!!.getJSONObject("data")
    }

    @Test
    fun pageCallsReachTheirHandlersAndAreAnswered() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        // call returns null when no reply came during its one looper idle, so !! makes a missing
        // reply fail here.
        val appInfo = page.call("jsx_getAppInfo")!!
        assertEquals(200, appInfo.getInt("code"))
        assertEquals(app.packageName, appInfo.getJSONObject("data").getString("packageName"))
        assertTrue(page.call("jsx_getDeviceData")!!.getJSONObject("data").has("model"))

        // The result maps each asked name to 1 if handled and 0 if not: here jsx_aliPay maps to 1
        // and jsx_share to 0, matching the -100 that jsx_share gets just below.
        val canIUse = page.call("jsx_canIUse", JSONObject().put("methodList", JSONArray(listOf("jsx_aliPay", "jsx_share"))))!!
        val known = canIUse.getJSONObject("data").getJSONObject("result")
        assertEquals(1 to 0, known.getInt("jsx_aliPay") to known.getInt("jsx_share"))
        assertEquals(-100, page.call("jsx_share")!!.getInt("code"))
        // An empty url is refused with the same -100 that an unknown method gets.
        assertEquals(-100, page.call("jsx_startCommonWebActivity", JSONObject().put("url", ""))!!.getInt("code"))

        assertEquals(200, page.call("jsx_saveData", JSONObject().put("key", "coupon").put("value", "A1"))!!.getInt("code"))
        assertEquals("A1", page.call("jsx_getData", JSONObject().put("key", "coupon"))!!.getJSONObject("data").getString("value"))

        assertEquals(200, page.call("jsx_closeWindow")!!.getInt("code"))
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun pageThatInterceptsBackHearsItAndClosesItself() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        // needIntercept 1 hands the back key to the page: the activity stays open, and the app
        // sends jsx_backHandle with type 1 instead.
        assertEquals(200, page.call("jsx_onNeedInterceptBack", JSONObject().put("needIntercept", 1))!!.getInt("code"))
        page.activity.onBackPressed()
        assertFalse(page.activity.isFinishing)
        assertEquals("jsx_backHandle", page.lastToPage()!!.getString("method"))
        assertEquals(1, page.lastToPage()!!.getJSONObject("data").getInt("type"))
        // needIntercept 0 returns back handling to the app, so jsx_goBack then finishes the
        // activity.
        assertEquals(200, page.call("jsx_onNeedInterceptBack", JSONObject().put("needIntercept", 0))!!.getInt("code"))
        page.call("jsx_goBack")
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun userInfoWithoutUidIsFetchedFromServerFirst() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        var answer: String? = null
        // Dispatched directly rather than through call, because the answer follows a backend
        // request, while call reads its reply after a single looper idle.
        page.webView.dispatchFromPage("jsCallJavaAllInOne", JSONObject().put("method", "jsx_getUserInfo").toString()) { answer = it }
        WebPages.waitFor { answer != null }
        // Without a uid, the app asks /app/user/info first; while logged out, the uid handed back
        // is empty.
        assertTrue(AppTest.backend.requests.any { it.path!!.startsWith("/app/user/info") })
        assertEquals(listOf(200, ""), JSONObject(answer!!).let { listOf(it.getInt("code"), it.getJSONObject("data").getString("uid")) })
    }

    @Test
    fun loginFromPageThenVipAfterPaymentThenLogout() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        assertFalse(page.call("jsx_getLoginState")!!.getJSONObject("data").getBoolean("isLogin"))
        // reqId r1 comes back in jsx_onLoginChanged, so the page can match the notice to its
        // request.
        page.call("jsx_goToLogin", JSONObject().put("reqId", "r1"))
        // The user signs in on the user center's login page.
        UserCenterSDK.getInstance().loginCallBack.onLoginSuccessV4("c", "s", "f", "ticket-web", User(), 0)
        val login = page.waitForPage("jsx_onLoginChanged")
        // The uid is what the test backend gives for ticket-web, and vipStatus stays 0 before any
        // payment.
        assertEquals(listOf(true, "r1", "uid-ticket-web", 0),
            listOf(login.getBoolean("isLogin"), login.getString("reqId"), login.getString("uid"), login.getInt("vipStatus")))
        assertEquals("ticket-web", page.call("jsx_getUserInfo")!!.getJSONObject("data").getString("ticket"))

        // The payment went through on the server; the page tells the app.
        AppTest.backend.state.users.getValue("ticket-web").vip = true
        // The backend already marks the user VIP, so the refresh that this notice triggers reads
        // vip true.
        page.call("jsx_notifyPaySuccess", JSONObject().put("reqId", "r2"))
        WebPages.waitFor { page.lastToPage()?.optJSONObject("data")?.optInt("vipStatus") == 1 }
        assertTrue(ServiceLocator.getAccountService().isVip())

        // Robolectric's SystemClock.sleep moves the simulated clock 600 ms ahead instead of
        // blocking, which puts time between the banner tap and the logout tap.
        SystemClock.sleep(600)
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.ll_login_out).performClick()
        // optBoolean defaults to true, so messages without isLogin, such as the VIP update, do not
        // end the wait.
        WebPages.waitFor { page.lastToPage()?.optJSONObject("data")?.optBoolean("isLogin", true) == false }
        assertFalse(page.call("jsx_getLoginState")!!.getJSONObject("data").getBoolean("isLogin"))
        // The logout request is awaited on its own, because it need not have reached the backend
        // when the page was told.
        WebPages.waitFor { AppTest.backend.requests.any { it.path!!.startsWith("/app/user/logout") } }
        assertTrue(AppTest.backend.requests.any { it.path!!.startsWith("/app/user/logout") })
    }

    @Test
    fun weChatPayFromPageHearsWeChatsAnswer() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        val order = JSONObject().put("appId", "wx0").put("partnerId", "1900000109").put("prepayId", "wx-pre-1")
            .put("packageValue", "Sign=WXPay").put("nonceStr", "n1").put("timeStamp", "1700000000").put("sign", "S")
        // A 200 reply only accepts the order; the outcome comes later through WXPayEntryActivity.
        assertEquals(200, page.call("jsx_wxPay", order)!!.getInt("code"))

        // WeChat answers at the app's pay entry: the user left the payment.
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; prepayId = "wx-pre-1" }
        val content = "weixin://sendresult"
        // Builds the intent WeChat would deliver: the response bundle plus the message extras,
        // with the checksum from WxMessage.a over the same content, SDK version and package, so
        // the SDK takes it as WeChat's.
        val answer = Intent(app, WXPayEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxMessage.a(content, 0x28000000, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get().isFinishing)
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, page.waitForPage("jsx_onWxPayResponse").getInt("respCode"))
    }

    @Test
    fun aliPayFromPageAnswersUnpaid() {
        val app = AppTest.agreed()
        val page = vipPage(app)
        // Without orderInfo the call is refused. With it, the stub PayTask answers 6001 unless
        // setResult is called, so the page hears "not paid" and the account stays non-VIP.
        assertEquals(-100, page.call("jsx_aliPay", JSONObject())!!.getInt("code"))
        assertEquals(200, page.call("jsx_aliPay", JSONObject().put("orderInfo", "app_id=2021000&biz_content=%7B%7D&sign=S"))!!.getInt("code"))
        assertEquals("6001", page.waitForPage("jsx_onAliPayResponse").getString("resultStatus"))
        assertFalse(ServiceLocator.getAccountService().isVip())
    }
}
