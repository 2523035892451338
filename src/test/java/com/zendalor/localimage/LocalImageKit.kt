package com.zendalor.localimage

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.debug.SizedFilePickData
import com.zendalor.AppTest
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.func.FilePicker
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** What the local-image tests share: the agreed app with a media store, and a user's taps. */
object LocalImageKit {

    val camera: File get() = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")

    /** The app after consent, with storage granted and the device's media store answering. */
    fun start(storage: Boolean = true): Application {
        val app = AppTest.agreed()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        if (storage) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        else shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaStoreStandIn.install()
        return app
    }

    /** Runs the main looper until [cond] holds, failing after [ms]; [cond] null just waits [ms]. */
    fun idleUntil(ms: Long = 10_000, cond: (() -> Boolean)?) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond?.invoke() == true) return
            Thread.sleep(20)
        }
        if (cond != null && !cond()) throw AssertionError("timed out waiting")
    }

    /** A tap, after the click guard's interval has passed. */
    fun click(v: View) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out on a phone-sized area so that its rows exist, and returns row [i]. */
    fun row(rv: RecyclerView, i: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.layoutManager!!.findViewByPosition(i) ?: error("row $i not laid out")
    }

    fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** The next screen the app started, run as the system would run it. */
    inline fun <reified T : Activity> next(app: Application): T {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(app).nextStartedActivity ?: error("no screen started, wanted " + T::class.java.simpleName + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        check(intent.component?.className == T::class.java.name) { "started $intent" }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** These images as the picker hands them on to the feature screens. */
    fun picked(vararg files: File): List<SizedFilePickData> = runBlocking {
        FilePicker.findImages(arrayOf(".jpg", ".png"), null, 0, 100).filter { p -> files.any { it.path == p.filePath } }
    }.also { check(it.size == files.size) }

    fun records(): List<RecordEntity> = DbHelper.instance.getRecordDao()?.queryAll().orEmpty()

    /** Width, height and type of an image file, as a decoder reads them. */
    fun probe(path: String): Triple<Int, Int, String> {
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, o)
        val head = File(path).readBytes().take(12).map { it.toInt() and 0xff }
        val type = when {
            head.take(4) == listOf(0x89, 0x50, 0x4e, 0x47) -> "PNG"
            head.take(3) == listOf(0xff, 0xd8, 0xff) -> "JPEG"
            head.take(4) == "RIFF".map { it.code } && head.drop(8) == "WEBP".map { it.code } -> "WEBP"
            else -> "?"
        }
        return Triple(o.outWidth, o.outHeight, type)
    }
}
