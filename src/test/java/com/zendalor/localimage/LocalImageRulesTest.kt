/*
 * Drives the image picker, the convert and compress screens and the finish screen the way a user
 * would. MediaStoreStandIn seeds images, so the picker's paged queries run real SQL over them.
 * Each test adds files under the camera folder and opens a feature through ActivityLauncher. It
 * then takes the started screen with next and taps views, running the main looper with idleUntil
 * until lists fill or a toast appears. Results are read from toasts and screen text, from the
 * records table through records(), and from the files in the gallery folder. The gate test also
 * checks the requests that AppTest.backend recorded.
 */
package com.zendalor.localimage

import android.Manifest
import android.graphics.Bitmap
import android.os.Environment
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ad.ActivityLauncher
import com.galdetix.epermission.PermissionActivity
import com.google.gson.Gson
import com.lib.imageprocessor.ImageMagick
import com.usercenter2345.UserCenterSDK
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.ui.activity.ImageCompressActivity
import com.zendalor.core.ui.activity.ImageConvertActivity
import com.zendalor.core.ui.activity.ImageFinishActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.localimage.LocalImageKit.camera
import com.zendalor.localimage.LocalImageKit.click
import com.zendalor.localimage.LocalImageKit.count
import com.zendalor.localimage.LocalImageKit.idleUntil
import com.zendalor.localimage.LocalImageKit.next
import com.zendalor.localimage.LocalImageKit.picked
import com.zendalor.localimage.LocalImageKit.probe
import com.zendalor.localimage.LocalImageKit.records
import com.zendalor.localimage.LocalImageKit.row
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules, branches and error paths the local image jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LocalImageRulesTest {

    /**
     * The folder the assertions look in for saved outputs: it must stay empty when the gate
     * refuses, and it must hold exactly one file after the WEBP run.
     */
    private val gallery get() = File(Environment.getExternalStorageDirectory(), "DCIM/tomato")

    @Test
    fun pickerAsksForStorageThenPagesOfAHundredAndCapsTheSelection() {
        // With storage denied at start, the picker has to go through PermissionActivity before it
        // can read the media table.
        val app = LocalImageKit.start(storage = false)
        // This adds 150 rows with modified times 1000 to 1149: one full page of 100 and a second
        // page of 50. A third load therefore finds nothing.
        for (i in 0 until 150) MediaStoreStandIn.addImage(camera, "p$i.jpg", 4, 4, 1000L + i)
        // The later checks expect the selection to stop at two images.
        ActivityLauncher.openImagePickRoute(FeatureEntryData(featureName = "修改尺寸", type = "IMAGE_SIZE"), "2")
        val pick = next<ImagePickActivity>(app)
        val grid = pick.findViewById<RecyclerView>(R.id.rv_images)
        // nothing is read before the user allows storage on the permission screen
        val permission = next<PermissionActivity>(app)
        // The grid is still empty because loading waits for the permission result.
        assertEquals(0, count(grid))
        val request = shadowOf(permission).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // The permission is granted in the shadow before the result is delivered, so any check the
        // app makes in its callback sees it held. The zero-filled array reports PERMISSION_GRANTED
        // for each permission.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // The first page fills exactly 100 rows; idleUntil fails the test if that takes more than
        // 10 s.
        idleUntil { count(grid) == 100 }
        // reaching the end of the grid loads the next page, then nothing more
        grid.scrollToPosition(99); row(grid, 99)
        idleUntil { count(grid) == 150 }
        grid.scrollToPosition(149); row(grid, 149)
        // With a null condition, idleUntil just runs the looper for 1000 ms without failing. This
        // gives a third load the chance to add rows, which the next assertion then rules out.
        idleUntil(1000, null)
        assertEquals(150, count(grid))

        grid.scrollToPosition(0)
        // Ticks the first three rows. click moves the clock on 600 ms before each tap, so the
        // click guard lets every tap through.
        for (i in 0 until 3) click(row(grid, i).findViewById(R.id.iv_select))
        // The third tick is refused: the over-limit toast shows, the import label reads two of
        // two, and row 2 stays unselected.
        assertEquals(app.getString(R.string.image_pick_over_limit), ShadowToast.getTextOfLatestToast())
        assertEquals(pick.getString(R.string.import_several, 2, 2), pick.findViewById<TextView>(R.id.tv_import).text)
        assertFalse(row(grid, 2).findViewById<android.view.View>(R.id.iv_select).isSelected)
        // unticking one frees a place again
        click(row(grid, 0).findViewById(R.id.iv_select))
        // With row 0 unticked only one image is held, so the same tap on row 2 now succeeds.
        click(row(grid, 2).findViewById(R.id.iv_select))
        assertTrue(row(grid, 2).findViewById<android.view.View>(R.id.iv_select).isSelected)
    }

    @Test
    fun convertGateRefusesAUserWithoutVipOrTrial() {
        val app = LocalImageKit.start()
        // Removes this type from the backend's free list, so the auth request further down ends in
        // a sign-in prompt and not a conversion.
        AppTest.backend.state.freeTypes.remove("IMAGE_SIZE")
        val image = MediaStoreStandIn.addImage(camera, "a.jpg", 60, 40, 1L)
        // picked() goes through the real FilePicker.findImages and keeps only these paths. Its
        // check fails if any of the files is not found.
        ActivityLauncher.openImageConvert(FeatureEntryData(featureName = "修改尺寸", type = "IMAGE_SIZE"), picked(image), 9)
        val convert = next<ImageConvertActivity>(app)
        idleUntil { count(convert.findViewById(R.id.rv_images)) == 1 }
        // the same size is no resize: refused before asking the server
        click(convert.findViewById(R.id.tv_start_convert))
        // No request under /app/feature/auth was recorded, so the same-size check runs locally
        // before the server is asked.
        assertEquals(app.getString(R.string.expect_size_cannot_same_to_origin_size), ShadowToast.getTextOfLatestToast())
        assertFalse(AppTest.backend.requests.any { it.path!!.startsWith("/app/feature/auth") })

        // Moving the seek bar sets a target that differs from the original size, so the next start
        // passes the local check.
        convert.findViewById<SeekBar>(R.id.sb_size).progress = 50
        click(convert.findViewById(R.id.tv_start_convert))
        // the server wants a signed-in VIP: the app asks the user to sign in, and converts nothing
        idleUntil { UserCenterSDK.getInstance().loginCallBack != null }
        // single() also requires that exactly one auth request was sent. The missing Trialmode
        // header shows it was not sent in trial mode.
        assertTrue(AppTest.backend.requests.single { it.path!!.startsWith("/app/feature/auth") }.getHeader("Trialmode") == null)
        // A refused conversion starts no finish screen, stores no record, writes nothing to the
        // gallery and leaves the convert screen open.
        assertFalse(shadowOf(app).nextStartedActivity?.component?.className == ImageFinishActivity::class.java.name)
        assertTrue(records().isEmpty())
        assertFalse(gallery.exists() && gallery.list()!!.isNotEmpty())
        assertFalse(convert.isFinishing)
    }

    @Test
    fun failedImagesAreListedOnTheFinishScreen() {
        val app = LocalImageKit.start()
        // A good PNG, which a WEBP run can convert.
        val good = MediaStoreStandIn.addImage(camera, "good.png", 60, 40, 2L, Bitmap.CompressFormat.PNG)
        // a file the gallery lists that holds no picture
        val broken = MediaStoreStandIn.addImage(camera, "broken.jpg", 60, 40, 1L).apply { writeText("no picture here") }
        // The broken file's media row was inserted by addImage before its content was overwritten,
        // so picked() still finds both paths.
        ActivityLauncher.openImageConvert(FeatureEntryData(featureName = "万能图片转换", type = "IMAGE_FORMAT"), picked(good, broken), 9)
        val convert = next<ImageConvertActivity>(app)
        idleUntil { count(convert.findViewById(R.id.rv_images)) == 2 }
        val formats = convert.findViewById<RecyclerView>(R.id.rv_image_output_formats)
        // no encoder for BMP: every image fails, the user is told and stays to try again
        click(row(formats, 3).findViewById(R.id.vg_item_root))
        assertEquals("BMP", convert.findViewById<TextView>(R.id.tv_output_format).text)
        click(convert.findViewById(R.id.tv_start_convert))
        // Waits for the retry toast, which appears once every image has failed.
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.tip_task_failed_then_retry) }
        // When all images fail, the screen stays open and no record is stored.
        assertFalse(convert.isFinishing)
        assertTrue(records().isEmpty())

        // WEBP: the PNG is saved as a WEBP file, the unreadable one listed as failed
        click(row(formats, count(formats) - 1).findViewById(R.id.vg_item_root))
        // The last row of the format list is WEBP.
        assertEquals("WEBP", convert.findViewById<TextView>(R.id.tv_output_format).text)
        click(convert.findViewById(R.id.tv_start_convert))
        val finish = next<ImageFinishActivity>(app)
        assertEquals(finish.getString(R.string.some_images_convert_failed, "转换"), finish.findViewById<TextView>(R.id.tv_failed_hint).text)
        assertEquals(1, count(finish.findViewById(R.id.rv_failed_images)))
        // The failedImages extra is a JSON array of paths, and it holds only the unreadable file.
        assertEquals(listOf(broken.path), Gson().fromJson(finish.intent.getStringExtra("failedImages"), Array<String>::class.java).toList())
        // resPath is a JSON array of output paths. single() twice requires exactly one record
        // holding exactly one output.
        val output = Gson().fromJson(records().single().resPath, Array<String>::class.java).single()
        // probe reads both the decoded bounds and the leading bytes, so this shows the size stayed
        // 60 by 40 and the file really is WEBP, not just renamed.
        assertEquals(Triple(60, 40, "WEBP"), probe(output))
        assertEquals(1, gallery.list()!!.size)
        click(finish.findViewById(R.id.tv_negative))
        // The negative button on the finish screen leads back to the home screen.
        assertEquals("com.zendalor.core.ui.activity.MainActivity", shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun compressTargetRules() {
        val app = LocalImageKit.start()
        val image = MediaStoreStandIn.addImage(camera, "c.jpg", 200, 150, 1L)
        ActivityLauncher.openImageCompress(FeatureEntryData(featureName = "图片压缩", type = "IMAGE_COMPRESS"), picked(image), 1)
        val compress = next<ImageCompressActivity>(app)
        val target = compress.findViewById<EditText>(R.id.et_expect_length)
        // The screen fills the target field once the image has loaded, so the tests below edit a
        // value that is already there.
        idleUntil { target.text.isNotEmpty() }
        target.setText("0")
        click(compress.findViewById(R.id.tv_positive_button))
        // A zero target is refused with a toast before any work is done.
        assertEquals(app.getString(R.string.expect_length_cannot_be_0), ShadowToast.getTextOfLatestToast())
        // a target above the file's size keeps the file as it is
        target.setText(((image.length() + 1000) / 1000.0).toString())
        // The typed value is 1000 bytes more than the file, in thousands. For example, a 5000-byte
        // file gives 6.0.
        click(compress.findViewById(R.id.tv_positive_button))
        next<ImageFinishActivity>(app)
        val output = Gson().fromJson(records().single().resPath, Array<String>::class.java).single()
        // The output is byte-identical to the input, so a target the file already meets returns it
        // unchanged.
        assertTrue(image.readBytes().contentEquals(File(output).readBytes()))

        // the wrapper's own quality search: small steps still lower the quality until the size fits
        val expected = image.length() * 86 / 100
        // The target is 86 percent of the length in integer math. For example, a 10000-byte file
        // gives 8600, which forces the quality search to step down.
        val out = File(app.cacheDir, "q.jpg")
        // Calls the wrapper directly, without any screen. runBlocking waits for the suspend call,
        // which must report SUCCESS_CODE.
        assertEquals(ImageMagick.SUCCESS_CODE, runBlocking { ImageMagick.compressByLengthWithFormat(image.path, "JPEG", image.length(), expected, out.path) })
        // The range 1..expected rules out both an empty output and one that is still too large.
        assertTrue(out.length() in 1..expected)
    }
}
