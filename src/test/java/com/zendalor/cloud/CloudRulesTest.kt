/*
 * Checks the rules under the cloud features one at a time: BaseViewModel's pre-upload image check,
 * the server's VIP refusal and a failing server task. It also covers the download service and how
 * a feature screen reads its FeatureEntryData from an intent. Each test begins with
 * CloudKit.start, which clears the gallery and recorded requests. Outcomes are read from returned
 * strings, rewritten files, started intents, toasts and request counts.
 */
package com.zendalor.cloud

import ad.ActivityLauncher
import android.content.Intent
import android.graphics.BitmapFactory
import app.debug.SizedFilePickData
import app.device.ServiceLocator
import app.util.JsonUtils
import com.lib.service.interaction.callbacks.IDownloadCallback
import com.lib.webbridge.h5.BridgeWebActivity
import com.zendalor.AppTest
import com.zendalor.AppTest.next
import com.zendalor.AppTest.requests
import com.zendalor.AppTest.waitFor
import com.zendalor.R
import com.zendalor.cloud.CloudKit.image
import com.zendalor.cloud.CloudKit.pickFirstAndImport
import com.zendalor.cloud.CloudKit.signIn
import com.zendalor.cloud.CloudKit.start
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.ui.activity.ImageCutoutActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.ImageResultActivity
import com.zendalor.core.ui.viewmodel.BaseViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules and error paths the cloud features rest on. */
@RunWith(RobolectricTestRunner::class)
class CloudRulesTest {

    /**
     * Wraps a file as pick data; the checks below read filePath again after the call, because the
     * check may leave a smaller image there.
     */
    private fun pick(file: File) = SizedFilePickData().apply { filePath = file.path }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Too small is refused with its message; the long side is capped at 1920; 5 MB and more is compressed. */
    @Test
    fun preUploadCheck() = runBlocking {
        start()
        val check = BaseViewModel()
        val small = pick(image(20, 40))
        // A 20x40 image is refused, and the refusal is the too-small message string.
        assertEquals(string(R.string.image_size_is_too_small), check.checkImageForCloud(small))

        val tall = pick(image(1000, 4000))
        // An empty string means accepted; 1000x4000 is scaled to a long side of 1920 and keeps the
        // 1:4 ratio, giving 480x1920.
        assertEquals("", check.checkImageForCloud(tall))
        BitmapFactory.decodeFile(tall.filePath).let { assertEquals(480 to 1920, it.width to it.height) }

        // Random pixels at quality 100 barely compress, so the JPEG reaches 5 MB; image() ORs in
        // Color.BLACK to keep each pixel opaque.
        val heavy = image(1900, 1900, "heavy.jpg", noise = true, quality = 100)
        assertTrue(heavy.length() >= 5_000_000)
        val light = pick(heavy)
        // Accepted, rewritten below 5 MB, and still decodable.
        assertEquals("", check.checkImageForCloud(light))
        assertTrue(File(light.filePath!!).length() < 5_000_000)
        assertTrue(BitmapFactory.decodeFile(light.filePath) != null)
    }

    /** A signed-in user without VIP, outside a trial: the server's 403 sends them to the VIP page and nothing is uploaded. */
    @Test
    fun vipGateRefusesNonVip() {
        val photo = image(300, 400)
        start()
        signIn(vip = false)
        ActivityLauncher.openImageCutout(FeatureEntryData("AI", "AI工具", "物品抠图", "IMAGE_OBJECT", "image_object", "home"), photo.path)
        Robolectric.buildActivity(ImageCutoutActivity::class.java, next<ImageCutoutActivity>()).setup()
        // Building the screen alone runs the gate; the next started activity is the web page with
        // a /h5/vip URL.
        val vipPage = next<BridgeWebActivity>()
        assertTrue(vipPage.getStringExtra(BridgeWebActivity.EXTRA_URL)!!.contains("/h5/vip"))
        assertEquals(1, requests("/app/feature/auth"))
        assertEquals(0, requests("/app/upload/index"))
    }

    /** Deblur whose server task fails: the error message, no result screen. */
    @Test
    fun failedTask() {
        val app = start(image(200, 200))
        signIn(vip = true)
        // The backend fails tasks of this type, so the deblur task ends in error.
        AppTest.backend.state.failingTypes.add("IMAGE_CLEAR")
        ActivityLauncher.openImagePickRoute(FeatureEntryData("AI", "AI工具", "模糊修复", "IMAGE_CLEAR", "image_clear", "home"), "1")
        pickFirstAndImport(next<ImagePickActivity>())
        waitFor("error message") { ShadowToast.getTextOfLatestToast() == string(R.string.image_fix_failed) }
        assertEquals(1, requests("/app/feature/clear"))
        // Drains every started intent; none may be the result screen.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ImageResultActivity::class.java.name })
    }

    /** The download service ("/download/service") fetches a result URL to its file, and reports a URL it cannot fetch. */
    @Test
    fun downloads() {
        start()
        val service = ServiceLocator.getDownloadService()!!
        val dir = RuntimeEnvironment.getApplication().cacheDir
        var outcome: String? = null
        val callback = object : IDownloadCallback {
            override fun onSuccessful() { outcome = "ok" }
            override fun onFailed() { outcome = "failed" }
        }
        // A file the backend serves under fileBaseUrl; its decoded pixel must match exactly.
        service.downloadToPath(AppTest.backend.fileBaseUrl + "static/bg_red.png", File(dir, "red.png").path, callback)
        waitFor("download") { outcome != null }
        assertEquals("ok", outcome)
        assertEquals(0xFFD9313A.toInt(), BitmapFactory.decodeFile(File(dir, "red.png").path).getPixel(3, 3))

        outcome = null
        service.downloadToPath(AppTest.backend.fileBaseUrl + "files/missing.png", File(dir, "missing.png").path, callback)
        waitFor("download") { outcome != null }
        assertEquals("failed", outcome)
        // The failed download leaves no file at the target path.
        assertFalse(File(dir, "missing.png").exists())
    }

    /** A feature screen takes its feature from the featureData JSON when there is one, else from the key_* extras. */
    @Test
    fun featureEntryData() {
        start()
        val json = FeatureEntryData("g", "组", "老照片修复", "IMAGE_FIX", "image_fix", "home")
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageResultActivity::class.java)
            .putExtra("key_type", "IMAGE_CLEAR").putExtra("key_feature_name", "模糊修复").putExtra("tabType", "tool")
        // Without featureData the screen builds the entry from key_type, key_feature_name and
        // tabType and leaves the other fields null.
        val fromExtras = Robolectric.buildActivity(ImageResultActivity::class.java, intent).setup().get().featureEntryData
        assertEquals(FeatureEntryData(null, null, "模糊修复", "IMAGE_CLEAR", null, "tool"), fromExtras)
        // Once featureData JSON is present on the same intent, it wins over the key_* extras.
        intent.putExtra("featureData", JsonUtils.convert2Json(json))
        assertEquals(json, Robolectric.buildActivity(ImageResultActivity::class.java, intent).setup().get().featureEntryData)
    }
}
