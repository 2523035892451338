package com.zendalor.idphoto

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import ad.ActivityLauncher
import app.share.ShareDialog
import com.google.android.cameraview.CameraView
import com.lib.webbridge.h5.BridgeWebActivity
import com.zendalor.AppTest.render
import com.zendalor.AppTest.next
import com.zendalor.AppTest.requests
import com.zendalor.AppTest.tap
import com.zendalor.AppTest.waitFor
import com.zendalor.R
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.dao.createWithPathList
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.ui.activity.IDPhotoCameraActivity
import com.zendalor.core.ui.activity.IDPhotoPreviewActivity
import com.zendalor.core.ui.activity.IDPhotoResultActivity
import com.zendalor.idphoto.IdPhotoKit.cert
import com.zendalor.idphoto.IdPhotoKit.file
import com.zendalor.idphoto.IdPhotoKit.portrait
import com.zendalor.idphoto.IdPhotoKit.start
import com.zendalor.idphoto.IdPhotoKit.tapFeature
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The rules and error paths the ID photo jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoRulesTest {

    private fun preview(path: String?): IDPhotoPreviewActivity {
        ActivityLauncher.openIdPhotoPreview(cert, path)
        return Robolectric.buildActivity(IDPhotoPreviewActivity::class.java, next<IDPhotoPreviewActivity>()).setup().get()
    }

    /** Not a VIP: the gate sends the user to the VIP page; nothing is uploaded, "next" stays off. */
    @Test
    fun gateRefusesNonVip() {
        start(vip = false)
        val activity = preview(file("p.jpg", portrait()).path)
        next<BridgeWebActivity>()
        assertEquals(1, requests("/app/feature/auth"))
        assertEquals(0, requests("/app/upload/index"))
        assertFalse(activity.findViewById<View>(R.id.tv_positive_button).isEnabled)
    }

    /** No photo path: the data-error toast and no request; an unreadable photo: cut-out failed, "next" stays off. */
    @Test
    fun missingOrUnreadablePhoto() {
        val app = start()
        preview(null)
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.tip_data_exception), ShadowToast.getTextOfLatestToast())
        assertTrue(com.zendalor.AppTest.backend.requests.isEmpty())

        // A device's decoder gives no bitmap for bytes that are no image; Robolectric's makes one unless told.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val activity = preview(file("broken.jpg", ByteArray(2048) { it.toByte() }).path)
        waitFor("cut-out failed") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.image_cutout_failed) }
        assertFalse(activity.findViewById<View>(R.id.tv_positive_button).isEnabled)
    }

    /** A picture that doesn't decode: the camera says so, stays open and opens no preview. */
    @Test
    fun undecodablePicture() {
        val app = start()
        tapFeature("一寸证件照", "IMAGE_CERT", "/ar/activity/camera/idphoto")
        val camera = Robolectric.buildActivity(IDPhotoCameraActivity::class.java, next<IDPhotoCameraActivity>()).setup().get()
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        CameraView.picture = ByteArray(64)
        render(camera)
        tap(camera.findViewById(R.id.iv_take_picture))
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "图片获取失败，请重试" }
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(camera.isFinishing)
    }

    /** A record whose files are gone: saving renders photo and sheet again into the same record. */
    @Test
    fun recordWithMissingFilesIsRenderedAgain() {
        start()
        val gone = listOf(File(RuntimeEnvironment.getApplication().cacheDir, "gone1.jpg").path, "gone2.jpg")
        val record = createWithPathList(cert, listOf(file("src.jpg", portrait()).path), gone)
        ActivityLauncher.openIdPhotoResultFromRecord(record)
        val result = Robolectric.buildActivity(IDPhotoResultActivity::class.java, next<IDPhotoResultActivity>()).setup().get()
        waitFor("record read") { result.imagePath == gone[0] }
        tap(result.findViewById(R.id.tv_positive_button))
        waitFor("share dialog") { ShadowDialog.getLatestDialog() is ShareDialog }
        val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single()
        assertEquals(record.id, saved.id)
        assertEquals(3, saved.progress)
        val files = jsonToStringList(saved.resPath)
        assertEquals(2, files.size)
        assertTrue(files.none { it in gone } && files.all { BitmapFactory.decodeFile(it) != null })
    }
}
