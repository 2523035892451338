package com.zendalor.web

import android.app.Application
import android.os.Looper
import androidx.core.content.FileProvider
import app.util.ClickGuard
import com.lib.webbridge.h5.BridgeWebActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The H5 page the app opened last, seen from the page's side of the bridge. */
class OpenedPage(val controller: ActivityController<BridgeWebActivity>) {
    val activity: BridgeWebActivity get() = controller.get()
    val webView get() = activity.webFragment.webView

    /** The WebView reports the loaded page to its client, which installs the page side of the bridge. */
    fun loaded(): OpenedPage = apply {
        val url = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        ShadowLooper.idleMainLooper()
    }

    /** The page's call: WebViewJavascriptBridge.callHandler("jsCallJavaAllInOne", {method, params}, cb). */
    fun call(method: String, params: JSONObject? = null): JSONObject? {
        var answer: String? = null
        val message = JSONObject().put("method", method).putOpt("params", params)
        webView.dispatchFromPage("jsCallJavaAllInOne", message.toString()) { answer = it }
        ShadowLooper.idleMainLooper()
        return answer?.let { JSONObject(it) }
    }

    /** The last message the app sent to the page's handlers: {"method": name, "data": {...}}. */
    fun lastToPage(): JSONObject? {
        val script = shadowOf(webView).lastEvaluatedJavascript ?: return null
        val prefix = "WebViewJavascriptBridge._handleMessageFromNative("
        if (!script.startsWith(prefix)) return null
        return JSONObject(JSONObject(script.removePrefix(prefix).removeSuffix(");")).getString("data"))
    }
}

object WebPages {

    /** The BridgeWebActivity the app started last, created as the system would. */
    fun opened(app: Application): OpenedPage {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BridgeWebActivity::class.java.name, intent?.component?.className)
        return OpenedPage(Robolectric.buildActivity(BridgeWebActivity::class.java, intent).setup())
    }

    /** As a new process: no tap yet, and FileProvider's roots not yet read (they name this test's folders). */
    fun freshProcess() {
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickGuard, 0L)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Waits (up to 10 s) for work on other threads, running the main looper meanwhile. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
