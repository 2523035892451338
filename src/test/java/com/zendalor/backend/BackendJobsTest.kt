/*
 * Runs the app's server calls end to end under Robolectric against AppTest.backend, which records
 * every request and answers each path with a status and body from state.faults when one is set.
 * Each test first puts the app past consent with AppTest.agreed(). It then drives a real entry
 * point: FlashActivity, Router.navigate, BaseViewModel.submitImageTask or the H5 bridge. Next it
 * polls with waitUntil until the asynchronous work lands, and finally checks both the stored or
 * shown outcome and the recorded requests. Faults sit on the shared backend state, so clearFaults
 * runs after every test and one test's rigged answers cannot reach the next.
 */
package com.zendalor.backend

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Looper
import app.util.LocalCache
import backend.BackendState
import com.lib.account.AccountPrefs
import com.lib.webbridge.h5.JsCallHandler
import com.lib.webbridge.h5.WebBridgeHandler
import com.statistic2345.WlbStatistic
import com.usercenter2345.UserCenterSDK
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.route.Router
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.flash.view.FlashActivity
import com.zendalor.core.ui.viewmodel.BaseViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The server API over the app's network layer, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {

    /**
     * A getter, so each use reads AppTest.backend afresh rather than a value captured when the
     * test instance was built.
     */
    private val backend get() = AppTest.backend

    /**
     * Polls condition for up to 10 000 ms through AppTest.waitFor; what names the awaited state.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) = AppTest.waitFor(what, 10_000, done = condition)

    /**
     * Faults are keyed by request path, for example "/app/feature/auth" to a 500, and live on
     * state shared by every test, so they are cleared after each one.
     */
    @After
    fun clearFaults() = backend.state.faults.clear()

    /**
     * Builds a new FeatureEntryData on each call; its type IMAGE_FIX marks the paid feature used
     * by the gate, error and cloud-task tests.
     */
    private fun fixFeature() = FeatureEntryData(featureName = "老照片修复", type = "IMAGE_FIX", statisticsType = "image_fix", tabType = "home")

    /** The first screen's config fetch: stored, then read by the home screens; sent with the common query and headers. */
    @Test
    fun splashFetchesHomeConfigThatHomeReads() {
        AppTest.agreed()
        // A marker that the later getQq() check must see, proving the fetched config, not a
        // default, was stored.
        backend.state.qq = "20240601"
        Robolectric.buildActivity(FlashActivity::class.java).setup()
        // The fetch time in LocalCache is written only when a server config is stored, so a
        // nonzero value marks the fetch as done; the failing-server test checks it stays 0.
        waitUntil("config stored") { LocalCache.getLong("home", "key_fetch_remote_config_time", 0) > 0 }

        // last takes the most recent matching request if more than one was recorded.
        val request = backend.requests.last { it.path!!.startsWith("/app/config/index") }
        assertEquals("com.zendalor.tomato", request.requestUrl!!.queryParameter("packageName"))
        assertTrue(request.getHeader("User-Agent")!!.contains("package/com.zendalor.tomato"))
        assertEquals("20240601", HomeInfoManager.getQq())
        // isUseLocal false means the home info came from the server answer rather than the bundled
        // defaults.
        assertFalse(HomeInfoManager.getHomeInfo()!!.isUseLocal)
    }

    /** No server answer: the bundled defaults stand in for the home, tool and mine config. */
    @Test
    fun bundledDefaultsWhenTheServerFails() {
        AppTest.agreed()
        // Clears the stored home info so the defaults checked below can only come from the
        // fallback path.
        HomeInfoManager.saveHomeInfo(null)
        backend.state.faults["/app/config/index"] = 502 to "Bad Gateway"
        Robolectric.buildActivity(FlashActivity::class.java).setup()
        waitUntil("config asked") { backend.requests.any { it.path!!.startsWith("/app/config/index") } }
        // Waiting for the request is not enough, because the failure is handled after it; idling
        // the main looper runs any queued main-thread follow-up before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0L, LocalCache.getLong("home", "key_fetch_remote_config_time", 0))
        val home = HomeInfoManager.getHomeInfo()!!
        assertTrue(home.isUseLocal && home.features!!.isNotEmpty())
        assertTrue(HomeInfoManager.getToolInfo()!!.features!!.isNotEmpty())
        assertTrue(HomeInfoManager.getMineInfo()!!.features!!.isNotEmpty())
    }

    /** The VIP gate of every paid feature asks /app/feature/auth: 401 asks for login, 403 opens the VIP page, paid runs. */
    @Test
    fun featureGateFollowsTheServer() {
        val app = AppTest.agreed()
        val activity = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        // Drops activities started while the splash was set up, so peekNextStartedActivity below
        // sees only the VIP page launch.
        shadowOf(app).clearNextStartedActivities()
        var ran = 0

        // No ticket is saved yet, so the gate ends at login; the sign of this is a login callback
        // held by UserCenterSDK, and the block must not run.
        Router.navigate(activity, fixFeature()) { ran++ }
        waitUntil("login asked") { UserCenterSDK.getInstance().loginCallBack != null }

        // The backend knows this ticket as a non-VIP user, and the app reads it from AccountPrefs,
        // so the next navigate gets the VIP refusal.
        backend.state.addUser("ticket-1", vip = false)
        AccountPrefs.saveLoginInfo(null, "ticket-1", null)
        Router.navigate(activity, fixFeature()) { ran++ }
        waitUntil("VIP page") { shadowOf(app).peekNextStartedActivity() != null }
        // ran still 0 shows the refusal opened a page instead of running the block.
        assertEquals(0, ran)

        // Only the backend's user record changes, so the third navigate can pass only if the gate
        // asks the server again.
        backend.state.users.getValue("ticket-1").vip = true
        Router.navigate(activity, fixFeature()) { ran++ }
        waitUntil("feature runs") { ran == 1 }
        // The last recorded request carries the saved ticket in its Scan-Ticket header.
        assertEquals("ticket-1", backend.requests.last().getHeader("Scan-Ticket"))
    }

    /** Failures reach the user as ErrorMapper's message: HTTP error, server code, non-JSON body, offline. */
    @Test
    fun failuresShowTheMappedMessage() {
        val app = AppTest.agreed()
        val activity = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        // Each round resets the toast shadow and runs the gate with a block that fails the test if
        // reached. It then returns the latest toast text.
        fun toastAfterAuth(): String {
            ShadowToast.reset()
            Router.navigate(activity, fixFeature()) { error("must not run") }
            waitUntil("toast") { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // An HTTP 500 maps to the generic server message.
        backend.state.faults["/app/feature/auth"] = 500 to "Internal Server Error"
        assertEquals("服务器开小差了，请稍后重试", toastAfterAuth())
        // A 200 whose JSON code is nonzero shows the server's own message text unchanged.
        backend.state.faults["/app/feature/auth"] = 200 to """{"code":1001,"message":"功能维护中","data":null}"""
        assertEquals("功能维护中", toastAfterAuth())
        // A 200 body that is not JSON maps to the parse-failure message.
        backend.state.faults["/app/feature/auth"] = 200 to "<html>busy</html>"
        assertEquals("数据解析异常", toastAfterAuth())

        // The count is taken before going offline: with no active network the mapped message
        // appears and no new request is recorded.
        val asked = backend.requests.size
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("网络不可用，请检查网络设置", toastAfterAuth())
        assertEquals(asked, backend.requests.size)
    }

    /** A cloud feature: upload, task, poll, download of the server's result; a refused upload ends in the error toast. */
    @Test
    fun cloudTaskUploadsPollsAndDownloadsTheResult() {
        val app = AppTest.agreed()
        val file = File(app.cacheDir, "old.jpg")
        // A real 64x48 JPEG, so the downloaded result can be checked by its decoded size.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        var result: String? = null
        // The callback receives a local file path; the wait ends once it is set.
        BaseViewModel().submitImageTask(fixFeature(), file.path, R.string.image_fix_failed) { result = it }
        waitUntil("result") { result != null }

        // single also asserts that exactly one task was created, and it reached STATUS_OK.
        assertEquals(BackendState.STATUS_OK, backend.state.tasks.values.single().status)
        assertTrue(backend.requests.any { it.path!!.startsWith("/app/task/queryRecord") })
        val image = BitmapFactory.decodeFile(result)
        // Decoding the returned path gives a real image with the uploaded 64x48 size.
        assertEquals(64 to 48, image.width to image.height)

        // The upload answers with a JSON error code. The flow stops there: the toast is the
        // failure string passed to submitImageTask, and no second task is created.
        backend.state.faults["/app/upload/index"] = 200 to """{"code":400,"message":"缺少文件","data":null}"""
        BaseViewModel().submitImageTask(fixFeature(), file.path, R.string.image_fix_failed) { error("must not succeed") }
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.image_fix_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(1, backend.state.tasks.size)
    }

    /** The H5 page's pay-success notice runs the pay report: each paid order is reported and finished. */
    @Test
    fun paySuccessReportsAndFinishesPaidOrders() {
        val app = AppTest.agreed()
        backend.state.addUser("ticket-2", vip = true)
        AccountPrefs.saveLoginInfo(null, "ticket-2", null)
        // Two pending orders: one for the signed-in ticket marked isFirst, and one for another
        // user that must stay unreported.
        val first = backend.state.addOrder(BackendState.Order("order-1", "ticket-2", 1800, "month", isFirst = true))
        val other = backend.state.addOrder(BackendState.Order("order-2", "someone-else", 9900, "year"))

        // Feeds the bridge the same JSON call an H5 page sends, naming jsx_notifyPaySuccess.
        JsCallHandler(WebBridgeHandler(null, null)).handler("""{"method":"jsx_notifyPaySuccess","params":{}}""", null)
        waitUntil("order finished") { first.reported }

        assertFalse(other.reported)
        // The statistics client keeps its events in a private field named events, read here by
        // reflection; a first paid month logs both the tab-pay and first-pay events.
        val client = WlbStatistic.getAppClient(app)
        @Suppress("UNCHECKED_CAST")
        val events = client.javaClass.getDeclaredField("events").apply { isAccessible = true }.get(client) as List<String>
        assertTrue(events.containsAll(listOf("success_tab_pay", "success_first_pay")))
        // single asserts exactly one finishReport call, so only order-1 was finished.
        assertNotNull(backend.requests.single { it.path!!.startsWith("/app/vip/finishReport") })

        // Notices with nothing left to report don't use up the report's retries.
        repeat(12) {
            // The count is taken before each notice, so the wait sees this notice's own needReport
            // request and not an earlier one.
            val asked = AppTest.requests("/app/vip/needReport")
            JsCallHandler(WebBridgeHandler(null, null)).handler("""{"method":"jsx_notifyPaySuccess","params":{}}""", null)
            waitUntil("report asked again") { AppTest.requests("/app/vip/needReport") > asked }
        }
        // order-3 is added only after twelve empty rounds and must still be finished on the next
        // notice.
        val later = backend.state.addOrder(BackendState.Order("order-3", "ticket-2", 1800, "month"))
        JsCallHandler(WebBridgeHandler(null, null)).handler("""{"method":"jsx_notifyPaySuccess","params":{}}""", null)
        waitUntil("later order finished") { later.reported }
    }
}
