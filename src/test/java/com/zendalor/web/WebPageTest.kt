/*
 * Robolectric tests of how H5 pages open and look. Rows of MainActivity and the debug page of
 * TestHelperActivity start BridgeWebActivity, and the tests check the loaded URL, title bar,
 * status bar colour, and what back and close do. The file input tests call the WebChromeClient's
 * onShowFileChooser and take the activity it starts for result. They then feed a result back with
 * receiveResult, and it reaches the page through the ValueCallback.
 */
package com.zendalor.web

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.EditText
import app.constants.AppUrls
import com.lib.webbridge.h5.DebugWebActivity
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.test.TestHelperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import web.FileChooser
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @Before
    fun setUp() {
        // FileProvider's cleared roots are read again on first use, which comes after the public
        // directory below is set.
        WebPages.freshProcess()
        // As on a phone, DCIM and the other public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    private fun mineTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun agreementRowOpensTitledPageWhoseBackWalksHistoryThenCloses() {
        val app = AppTest.agreed()
        mineTab().findViewById<View>(R.id.rl_agreement).performClick()
        val page = WebPages.opened(app)
        val titleBar = page.activity.webFragment.titleBar
        // The agreement URL is loaded exactly as AppUrls gives it, with no query added, unlike the
        // VIP URL.
        assertEquals(AppUrls.getUserProtocolUrl(), shadowOf(page.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, titleBar.visibility)
        assertEquals("用户协议", titleBar.titleView.text.toString())
        // Agreement pages get a titled bar and a transparent status bar; the call centre page
        // below gets a white status bar and no title bar.
        assertEquals(Color.TRANSPARENT, page.activity.window.statusBarColor)

        // History is faked before loaded(), because the close button's visibility is checked once
        // the load has been reported.
        shadowOf(page.webView).setCanGoBack(true)
        page.loaded()
        assertEquals(View.VISIBLE, titleBar.closeView.visibility)
        // With history, back calls goBack once and keeps the activity; close then finishes it even
        // though history remains.
        titleBar.backView.performClick()
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        assertFalse(page.activity.isFinishing)
        titleBar.closeView.performClick()
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun vipAndCallCentrePagesLoadFromTheServerHost() {
        val app = AppTest.agreed()
        val main = mineTab()
        main.findViewById<View>(R.id.vg_vip_container).performClick()
        val vip = WebPages.opened(app)
        val url = shadowOf(vip.webView).lastLoadedUrl
        // The URL is passed as the assertion message, so a failure shows what was loaded; the VIP
        // URL carries query parameters such as packageName.
        assertTrue(url, url.startsWith("https://scan.service.example/h5/vip?"))
        assertTrue(url, url.contains("packageName=" + app.packageName))

        // Advances Robolectric's simulated clock 600 ms, so this tap does not follow the VIP
        // banner tap at the same instant.
        SystemClock.sleep(600)
        main.findViewById<View>(R.id.vg_call_center).performClick()
        val callCentre = WebPages.opened(app)
        assertTrue(shadowOf(callCentre.webView).lastLoadedUrl.startsWith("https://scan.service.example/h5/customer-service"))
        assertEquals(Color.WHITE, callCentre.activity.window.statusBarColor)
        // No title bar and no WebView history, so back closes the page at once.
        assertEquals(View.GONE, callCentre.activity.webFragment.titleBar.visibility)
        callCentre.activity.onBackPressed()
        assertTrue(callCentre.activity.isFinishing)
    }

    /**
     * Acts as an input of type file with one accept type. onShowFileChooser must return true to
     * claim the request. The callback fills the single slot, which stays null until the app
     * answers and turns a null answer into an empty array.
     */
    private fun fileInput(page: OpenedPage, accept: String, capture: Boolean): Array<Array<Uri>?> {
        val answer = arrayOfNulls<Array<Uri>?>(1)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(accept)
            override fun isCaptureEnabled() = capture
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        val callback = ValueCallback<Array<Uri>?> { answer[0] = it ?: emptyArray() }
        assertTrue(shadowOf(page.webView).webChromeClient.onShowFileChooser(page.webView, callback, params))
        return answer
    }

    @Test
    fun pageFileInputGetsPickedImage() {
        val app = AppTest.agreed()
        mineTab().findViewById<View>(R.id.rl_privacy).performClick()
        val page = WebPages.opened(app).loaded()
        val answer = fileInput(page, "image/*", capture = false)
        // Without capture, the app starts a chooser under FileChooser.REQUEST_CODE that wraps
        // GET_CONTENT for the accepted type.
        val started = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(FileChooser.REQUEST_CODE, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val content = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", content.action to content.type)

        val picked = Uri.parse("content://media/external/images/media/7")
        // receiveResult delivers the result for the intent started above, and the picked URI
        // reaches the page unchanged.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answer[0]?.toList())
    }

    @Test
    fun captureInputsOpenCameraCamcorderAndRecorder() {
        val app = AppTest.agreed()
        mineTab().findViewById<View>(R.id.rl_teenager).performClick()
        val page = WebPages.opened(app).loaded()

        val photo = fileInput(page, "image/*", capture = true)
        val camera = shadowOf(page.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // EXTRA_OUTPUT is a content URI built from FileProvider roots, which freshProcess cleared
        // so that they follow this test's storage.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        // The camera app writes the photo to the file behind that URI, and answers without an intent.
        File(FileChooser.getInstance().cameraFilePath).outputStream().use {
            // Writes an 8x8 JPEG so the file behind cameraFilePath is not empty when the result
            // arrives.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(page.activity).receiveResult(camera, Activity.RESULT_OK, null)
        // single() requires exactly one URI, and its path names the camera file.
        val taken = photo[0]!!.single()
        assertTrue(File(taken.path!!).length() > 0)

        val video = fileInput(page, "video/*", capture = true)
        val camcorder = shadowOf(page.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camcorder.action)
        // A cancelled camcorder result answers the page with an empty array rather than null.
        shadowOf(page.activity).receiveResult(camcorder, Activity.RESULT_CANCELED, null)
        assertEquals(0, video[0]!!.size)

        fileInput(page, "audio/*", capture = true)
        // Only the recorder intent is checked; no result is delivered to it.
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(page.activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun debugPageOpensTypedUrlWithChosenLook() {
        val app = AppTest.agreed()
        val helper = Robolectric.buildActivity(TestHelperActivity::class.java).setup().get()
        helper.findViewById<View>(R.id.rl_web_debug).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DebugWebActivity::class.java.name, started.component?.className)
        // DebugWebActivity was started through the application, so it is built from that intent as
        // the system would build it.
        val debug = Robolectric.buildActivity(DebugWebActivity::class.java, started).setup().get()
        debug.findViewById<EditText>(R.id.et_input).setText("https://scan.service.example/h5/typed")
        // These choices ask for a non-immersive page with a title bar, so the opened page should
        // use #FF3366 for the status bar and show the typed title.
        debug.findViewById<View>(R.id.rb_not_immersive).performClick()
        debug.findViewById<EditText>(R.id.et_status_bar_color).setText("#FF3366")
        debug.findViewById<View>(R.id.rb_has_title_bar).performClick()
        debug.findViewById<EditText>(R.id.et_title).setText("调试")
        debug.findViewById<View>(R.id.btn_go).performClick()

        val page = WebPages.opened(app)
        // Checked as a prefix, since the app may append parameters to the typed URL.
        assertTrue(shadowOf(page.webView).lastLoadedUrl.startsWith("https://scan.service.example/h5/typed"))
        assertEquals("调试", page.activity.webFragment.titleBar.titleView.text.toString())
        assertEquals(Color.parseColor("#FF3366"), page.activity.window.statusBarColor)
    }
}
