package com.zendalor.idphoto

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import ad.AdActionHelper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickGuard
import com.google.android.cameraview.CameraView
import com.lib.account.AccountPrefs
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.ui.activity.IDPhotoCameraActivity
import com.zendalor.core.ui.activity.IDPhotoPreviewActivity
import com.zendalor.core.ui.activity.IDPhotoResultActivity
import com.zendalor.core.ui.widget.camera.ScanCameraView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IdPhotoFlowTest {
    fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        check(view.performClick()) { "not clickable: $view" }
        ShadowLooper.idleMainLooper()
    }
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }
    inline fun <reified T : Activity> next(): Intent {
        val app = RuntimeEnvironment.getApplication()
        waitFor("start of ${T::class.java.simpleName}") {
            shadowOf(app).peekNextStartedActivity()?.component?.className == T::class.java.name
        }
        return shadowOf(app).nextStartedActivity
    }
    fun render(a: Activity) { val d = a.window.decorView; d.draw(Canvas(Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888))) }
    fun portrait(): ByteArray {
        val bmp = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); c.drawColor(0xFFE0E0E0.toInt())
        c.drawOval(200f, 150f, 400f, 420f, android.graphics.Paint().apply { color = 0xFF603020.toInt() })
        c.drawRect(120f, 400f, 480f, 800f, android.graphics.Paint().apply { color = 0xFF203060.toInt() })
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        app.util.Logger.enabled = true
        val app = AppTest.agreed()
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickGuard, 0L)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AccountPrefs.saveString("ticket", "t-vip"); AppTest.backend.state.addUser("t-vip", true)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val feature = com.google.gson.Gson().fromJson("""{"title":"一寸证件照","type":"IMAGE_CERT","action":2,"link":"app://{scan_2345}/ar/activity/camera/idphoto","statisticsType":"image_cert","tabType":"home"}""", FeaturesInfoEntity::class.java)
        AdActionHelper.handleClick(feature, host)
        val cam = Robolectric.buildActivity(IDPhotoCameraActivity::class.java, next<IDPhotoCameraActivity>()).setup().get()
        val v = cam.findViewById<ScanCameraView>(R.id.scan_camera_view)
        println("size=" + v.width + "x" + v.height + " started=" + v.started + " facing=" + v.cameraView.facing)
        tap(cam.findViewById(R.id.iv_flash)); println("flash=" + v.isFlashOn + " sel=" + cam.findViewById<View>(R.id.iv_flash).isSelected)
        tap(cam.findViewById(R.id.iv_toggle_facing)); println("facing=" + v.cameraView.facing)
        CameraView.picture = portrait()
        render(cam)
        println("mask=" + v.maskView?.maskRect)
        tap(cam.findViewById(R.id.iv_take_picture))
        val pi = next<IDPhotoPreviewActivity>()
        println("PREVIEW extras=" + pi.extras?.keySet()?.map { it + "=" + pi.extras!!.get(it) })
        val tmp = BitmapFactory.decodeFile(pi.getStringExtra("imagePath")); println("tmp=" + tmp.width + "x" + tmp.height + " finishing=" + cam.isFinishing)
        val pv = Robolectric.buildActivity(IDPhotoPreviewActivity::class.java, pi).setup().get()
        val next = pv.findViewById<View>(R.id.tv_positive_button)
        try { waitFor("cutout") { next.isEnabled } } catch (e: AssertionError) { println("no enable: " + AppTest.backend.requests.map { it.path }) }
        println("reqs=" + AppTest.backend.requests.map { it.path })
        val rv = pv.findViewById<RecyclerView>(R.id.rv_id_photo_bgs)
        waitFor("bgs") { rv.findViewHolderForAdapterPosition(1) != null }
        tap(rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.vg_item_root))
        val vg = pv.findViewById<View>(R.id.vg_id_photo)
        println("vg=" + vg.width + "x" + vg.height + " bg=" + vg.background + " iv=" + pv.findViewById<android.widget.ImageView>(R.id.iv_id_photo).drawable)
        val cb = Bitmap.createBitmap(vg.width, vg.height, Bitmap.Config.ARGB_8888); vg.draw(Canvas(cb)); println("cap corner=" + Integer.toHexString(cb.getPixel(2,2)) + " centre=" + Integer.toHexString(cb.getPixel(cb.width/2, cb.height/2)))
        val cb2 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); android.graphics.drawable.ColorDrawable(0xFF438EDB.toInt()).apply { setBounds(0,0,10,10) }.draw(Canvas(cb2)); println("colordrawable=" + Integer.toHexString(cb2.getPixel(2,2)))
        vg.background.setBounds(0,0,10,10); val cb3 = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888); vg.background.draw(Canvas(cb3)); println("bgdrawable=" + Integer.toHexString(cb3.getPixel(2,2)))
        tap(next)
        val ri = next<IDPhotoResultActivity>()
        println("RESULT extras=" + ri.extras?.keySet()?.map { it + "=" + ri.extras!!.get(it) })
        val out = BitmapFactory.decodeFile(ri.getStringExtra("imagePath")); println("out=" + out.width + "x" + out.height + " corner=" + Integer.toHexString(out.getPixel(3, 3)) + " centre=" + Integer.toHexString(out.getPixel(out.width/2, out.height/2)))
        val res = Robolectric.buildActivity(IDPhotoResultActivity::class.java, ri).setup().get()
        waitFor("photo") { res.findViewById<android.widget.ImageView>(R.id.iv_id_photo).drawable is android.graphics.drawable.BitmapDrawable }
        val grid = res.findViewById<RecyclerView>(R.id.rv_printing_id_photos); println("grid=" + grid.adapter?.itemCount)
        tap(res.findViewById(R.id.tv_positive_button))
        try { waitFor("share") { ShadowDialog.getLatestDialog() is app.share.ShareDialog } } catch (e: AssertionError) { println("no share dialog " + ShadowDialog.getLatestDialog()) }
        val recs = com.zendalor.core.dao.AppDatabase::class.java
        println("done")
    }
}
