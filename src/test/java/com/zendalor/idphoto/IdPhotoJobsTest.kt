/*
 * Drives the ID photo screens end to end under Robolectric. Each test signs in through
 * IdPhotoKit.start, enters from a home feature or ActivityLauncher, then follows the activity
 * chain: next<T>() takes the intent that was just started, and the test builds that activity from
 * it. Every image comes from portrait(), so pixels read at known spots after cropping, cut-out and
 * sheet layout must show its wall, face or shirt colour. Backend traffic is checked by counting
 * recorded requests per path, and saved results through the record DAO. start() clears the
 * recorded requests, so those counts belong to one test.
 */
package com.zendalor.idphoto

import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ad.ActivityLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareDialog
import com.google.android.cameraview.CameraView
import com.zendalor.AppTest
import com.zendalor.AppTest.assertColor
import com.zendalor.AppTest.render
import com.zendalor.AppTest.item
import com.zendalor.AppTest.next
import com.zendalor.AppTest.requests
import com.zendalor.AppTest.row
import com.zendalor.AppTest.tap
import com.zendalor.AppTest.view
import com.zendalor.AppTest.waitFor
import com.zendalor.R
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.ui.activity.IDPhotoCameraActivity
import com.zendalor.core.ui.activity.IDPhotoPreviewActivity
import com.zendalor.core.ui.activity.IDPhotoResultActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.ScanCameraBaseActivity
import com.zendalor.core.ui.widget.camera.ScanCameraView
import com.zendalor.idphoto.IdPhotoKit.cert
import com.zendalor.idphoto.IdPhotoKit.file
import com.zendalor.idphoto.IdPhotoKit.WALL
import com.zendalor.idphoto.IdPhotoKit.portrait
import com.zendalor.idphoto.IdPhotoKit.start
import com.zendalor.idphoto.IdPhotoKit.tapFeature
import com.zendalor.localimage.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ID photo jobs as a user runs them, against the backend stand-in, as a signed-in VIP. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoJobsTest {

    /** Home feature → camera permission → camera: front preview, flash, facing, pause/resume; shutter → framed JPG → preview. */
    @Test
    fun cameraShootsIntoPreview() {
        start()
        // The feature's link routes to the ID photo camera and asks for the camera permission
        // first; start() has already granted it, so the camera intent is started straight away.
        tapFeature("一寸证件照", "IMAGE_CERT", "/ar/activity/camera/idphoto")
        val controller = Robolectric.buildActivity(IDPhotoCameraActivity::class.java, next<IDPhotoCameraActivity>()).setup()
        val camera = controller.get()
        val view = camera.view<ScanCameraView>(R.id.scan_camera_view)
        assertEquals("一寸证件照", camera.view<TextView>(R.id.tv_title).text.toString())
        // Facing values follow the cameraview library, where 1 is the front camera and 0 the back,
        // so the screen opens on the front camera and the toggle switches to the back.
        assertEquals(1, view.cameraView.facing)
        val flash = camera.view<View>(R.id.iv_flash)
        // A flash tap must change the button's selected state and ScanCameraView's flash flag
        // together; the second tap checks that both go off again.
        tap(flash)
        assertTrue(flash.isSelected && view.isFlashOn)
        tap(flash)
        assertFalse(flash.isSelected || view.isFlashOn)
        tap(camera.view(R.id.iv_toggle_facing))
        assertEquals(0, view.cameraView.facing)
        // A pause and resume must leave the camera usable, because the shutter is tapped after it.
        controller.pause().resume()

        // These JPEG bytes are what the shutter tap is expected to deliver, so every later pixel
        // check refers to portrait()'s layout.
        CameraView.picture = portrait()
        // The crop below is compared with maskView.maskRect, so the screen is rendered before the
        // shutter is tapped.
        render(camera)
        tap(camera.view(R.id.iv_take_picture))
        val intent = next<IDPhotoPreviewActivity>()
        val shot = BitmapFactory.decodeFile(intent.getStringExtra("imagePath"))
        val frame = view.maskView.maskRect
        // The saved shot is cropped to exactly the mask frame, and that frame keeps the 25:35
        // print ratio (about 0.714, within 0.01).
        assertEquals(frame.width().toInt(), shot.width)
        assertEquals(frame.height().toInt(), shot.height)
        assertEquals(25f / 35, shot.width.toFloat() / shot.height, 0.01f)
        // the picture inside the frame: the wall at the corner, the face in the middle, the shirt below
        assertColor(WALL, shot.getPixel(shot.width / 20, shot.height / 20))
        // The centre of the frame lands inside portrait()'s face circle, and the bottom twentieth
        // lands on its shirt band.
        assertColor(0xFF603020.toInt(), shot.getPixel(shot.width / 2, shot.height / 2))
        assertColor(0xFF203060.toInt(), shot.getPixel(shot.width / 2, shot.height * 19 / 20))
        // The preview gets the feature entry as JSON in featureData, which must still carry the
        // IMAGE_CERT type.
        assertTrue(intent.getStringExtra("featureData")!!.contains("IMAGE_CERT"))
        assertTrue(camera.isFinishing)
    }

    /** Camera album → picker (one image) → preview: gate → cut-out (/segment IMAGE_CERT) → blue → next → gate → 295×413 JPG → result. */
    @Test
    fun galleryPhotoCutOutOnBlue() {
        val app = start()
        // The MediaStore row is inserted by hand. date_modified is in seconds, so the millisecond
        // lastModified is divided by 1000, and 600×800 match portrait()'s default size.
        MediaStoreStandIn.install()
        val photo = file("portrait.jpg", portrait())
        app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put("_data", photo.path); put("_display_name", photo.name); put("_size", photo.length())
            put("date_modified", photo.lastModified() / 1000); put("width", 600); put("height", 800); put("mime_type", "image/jpeg")
        })
        tapFeature("一寸证件照", "IMAGE_CERT", "/ar/activity/camera/idphoto")
        val camera = Robolectric.buildActivity(IDPhotoCameraActivity::class.java, next<IDPhotoCameraActivity>()).setup().get()
        tap(camera.view(R.id.iv_album))
        // Tapping the album button closes the camera at once and hands over to the picker.
        assertTrue(camera.isFinishing)
        val pick = next<ImagePickActivity>()
        // key_max is passed as a string, and "1" limits the picker to a single image.
        assertEquals("1", pick.getStringExtra("key_max"))
        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, pick).setup().get()
        tap(picker.view<RecyclerView>(R.id.rv_images).item(0, R.id.iv_select))
        tap(picker.view(R.id.tv_import))

        val preview = Robolectric.buildActivity(IDPhotoPreviewActivity::class.java, next<IDPhotoPreviewActivity>()).setup().get()
        val nextStep = preview.view<View>(R.id.tv_positive_button)
        // The next-step button is enabled only after the gate has passed and the cut-out from
        // /segment is shown, so the test waits on it.
        waitFor("cut-out shown") { nextStep.isEnabled }
        assertEquals(1, requests("/app/feature/auth"))
        // The recorded body is read from a clone, which leaves the recorded buffer undrained; the
        // segment request must name IMAGE_CERT.
        assertTrue(AppTest.backend.requests.single { it.path!!.startsWith("/app/feature/segment") }.body.clone().readUtf8().contains("\"IMAGE_CERT\""))
        assertEquals("25*35mm", preview.view<TextView>(R.id.tv_printing_size).text.toString())
        // 295 and 413 pixels keep the 25:35 ratio of the printed size (295/413 ≈ 0.714).
        assertEquals("295*413px", preview.view<TextView>(R.id.tv_pixel_size).text.toString())

        // The background at index 1 is the blue that the rendered pixels are checked against
        // below.
        tap(preview.view<RecyclerView>(R.id.rv_id_photo_bgs).item(1, R.id.vg_item_root))
        tap(nextStep)
        val result = next<IDPhotoResultActivity>()
        val rendered = BitmapFactory.decodeFile(result.getStringExtra("imagePath"))
        assertEquals(295 to 413, rendered.width to rendered.height)
        // the figure cut out onto the blue: blue where the wall was, the face above, the shirt below
        for ((x, y) in listOf(2 to 2, 292 to 2, 20 to 300)) assertColor(0xFF438EDB.toInt(), rendered.getPixel(x, y))
        // At (147, 120), 147/295 ≈ 0.5 and 120/413 ≈ 0.29 lie inside the face circle, and 405/413
        // ≈ 0.98 lies in the shirt band.
        assertColor(0xFF603020.toInt(), rendered.getPixel(147, 120))
        assertColor(0xFF203060.toInt(), rendered.getPixel(147, 405))
        assertEquals(2, requests("/app/feature/auth"))
        assertTrue(preview.isFinishing)
    }

    /** Result: photo and 5×2 sheet; save → photo and sheet saved → record (progress 3) → share; again from the documents list. */
    @Test
    fun resultSavedThenReopenedFromDocuments() {
        val app = start()
        // The result screen is opened directly with a file already at the final 295×413 size,
        // which skips the camera and the preview.
        ActivityLauncher.openIdPhotoResult(cert, file("id.jpg", portrait(295, 413)).path)
        val result = Robolectric.buildActivity(IDPhotoResultActivity::class.java, next<IDPhotoResultActivity>()).setup().get()
        val photo = result.view<ImageView>(R.id.iv_id_photo)
        waitFor("photo shown") { photo.drawable is BitmapDrawable }
        val sheet = result.view<RecyclerView>(R.id.rv_printing_id_photos)
        // Ten sheet cells in 5 columns make two rows of five photos.
        assertEquals(10, sheet.adapter!!.itemCount)
        assertEquals(5, (sheet.layoutManager as GridLayoutManager).spanCount)

        tap(result.view(R.id.tv_positive_button))
        waitFor("share dialog") { ShadowDialog.getLatestDialog() is ShareDialog }
        val record = DbHelper.instance.getRecordDao()!!.queryAll()!!.single()
        // Saving creates exactly one record with progress 3, the value the documents list reopens
        // from.
        assertEquals(3, record.progress)
        val saved = jsonToStringList(record.resPath).map { BitmapFactory.decodeFile(it) }
        // resPath is a JSON list of paths, with the single photo first and the 1533×866 print
        // sheet second.
        assertEquals(listOf(295 to 413, 1533 to 866), saved.map { it.width to it.height })
        // the sheet: the photo in both rows, white between them
        assertColor(Color.WHITE, saved[1].getPixel(100, 433))
        for (y in listOf(300, 750)) assertColor(0xFF203060.toInt(), saved[1].getPixel(100, y))

        // "document" opens the main screen on its documents tab; the group list can appear after
        // setup, hence the wait.
        ActivityLauncher.openMain("document")
        val main = Robolectric.buildActivity(MainActivity::class.java, next<MainActivity>()).setup().get()
        waitFor("documents") { main.findViewById<RecyclerView>(R.id.rv_group) != null }
        tap(main.view<RecyclerView>(R.id.rv_group).row(0))
        tap(main.view<RecyclerView>(R.id.rv_items).row(0))
        val again = next<IDPhotoResultActivity>()
        // A record reopened from the list is passed by resultId, the record id as a string, not by
        // image path.
        assertEquals(record.id.toString(), again.getStringExtra("resultId"))
        val reopened = Robolectric.buildActivity(IDPhotoResultActivity::class.java, again).setup().get()
        waitFor("photo shown") { reopened.view<ImageView>(R.id.iv_id_photo).drawable is BitmapDrawable }
        // The first ShareDialog would otherwise still be the latest dialog and satisfy the wait
        // below at once.
        ShadowDialog.reset()
        tap(reopened.view(R.id.tv_positive_button))
        waitFor("share dialog") { ShadowDialog.getLatestDialog() is ShareDialog }
        // Saving a reopened record updates it instead of adding a second one.
        assertEquals(1, DbHelper.instance.getRecordDao()!!.queryAll()!!.size)
    }

    /** Scan camera route: auto-crop and flash toggles, shutter, gallery (storage asked) → picked photo → closes. */
    @Test
    fun scanCamera() {
        start()
        // This link has no /idphoto suffix, so it opens the general scan camera instead of the ID
        // photo camera.
        tapFeature("扫描", "IMAGE_SCAN", "/ar/activity/camera")
        val camera = Robolectric.buildActivity(ScanCameraBaseActivity::class.java, next<ScanCameraBaseActivity>()).setup().get()
        val view = camera.cameraView
        assertTrue(view.started)
        tap(camera.autoCropButton)
        // Auto-crop state is held both on the view and as a Boolean tag on the button, and both
        // must turn on.
        assertTrue(view.isAutoCrop && camera.autoCropButton.tag == true)
        tap(camera.flashLampButton)
        assertTrue(view.isFlashOn)
        // While the flash is on, its label reads the string open.
        assertEquals(camera.getString(R.string.open), camera.flashLampText.text.toString())
        tap(camera.flashLampButton)
        assertFalse(view.isFlashOn)

        CameraView.picture = portrait()
        render(camera)
        tap(camera.view(R.id.iv_take_picture))
        // The mask becomes visible once the picture has been taken, which marks the end of the
        // capture.
        waitFor("picture taken") { camera.cameraMask.visibility == View.VISIBLE }

        tap(camera.view(R.id.tv_to_pics))
        // The gallery button starts an ACTION_PICK for a result instead of the app's own picker.
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivering a picked file URI as RESULT_OK is enough for the scan camera to finish.
        shadowOf(camera).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("pick.jpg", portrait()))))
        assertTrue(camera.isFinishing)
    }
}
