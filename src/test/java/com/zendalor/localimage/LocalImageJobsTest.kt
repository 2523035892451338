/*
 * Runs the local image jobs (picking, format conversion, compression, the feature demo and
 * MStorage's file saving) under Robolectric, on images written into MediaStoreStandIn by the test.
 * Screens are entered from a home-feature JSON or ActivityLauncher, and each next screen is built
 * from the last started intent through LocalImageKit.next. Work that runs off the main thread is
 * awaited with idleUntil polling on view or callback state. Paid jobs go through trialUser and
 * then acceptTrial: the first sets up the backend state and TrialManager before the job starts,
 * and the second taps the trial dialog's positive button once it shows. Results are read back from
 * the saved record's resPath, probed for size and format, and compared with the copies in
 * DCIM/tomato.
 */
package com.zendalor.localimage

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ad.ActivityLauncher
import ad.AdActionHelper
import app.debug.SizedFilePickData
import app.debug.TrialManager
import app.idphoto.data.FolderData
import com.google.gson.Gson
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.storage.MStorage
import com.zendalor.core.ui.activity.FeatureDemoActivity
import com.zendalor.core.ui.activity.ImageCompressActivity
import com.zendalor.core.ui.activity.ImageConvertActivity
import com.zendalor.core.ui.activity.ImageFinishActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.localimage.LocalImageKit.camera
import com.zendalor.localimage.LocalImageKit.click
import com.zendalor.localimage.LocalImageKit.count
import com.zendalor.localimage.LocalImageKit.idleUntil
import com.zendalor.localimage.LocalImageKit.next
import com.zendalor.localimage.LocalImageKit.probe
import com.zendalor.localimage.LocalImageKit.records
import com.zendalor.localimage.LocalImageKit.row
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** One run a job, as a user runs it, on images made here. */
@RunWith(RobolectricTestRunner::class)
class LocalImageJobsTest {

    /**
     * Builds the entry the way the home config sends it: action 2 with an app link whose path
     * picks the screen, and statisticsType as the lowercased type.
     */
    private fun homeFeature(type: String, title: String, page: String) = Gson().fromJson(
        """{"title":"$title","type":"$type","action":2,"link":"app://{scan_2345}$page","statisticsType":"${type.lowercase()}","tabType":"home"}""",
        FeaturesInfoEntity::class.java
    )

    /** The user taps a feature on the home screen. */
    private fun openFromHome(feature: FeaturesInfoEntity) {
        // A fresh host activity gives the click handler something to start the next screen from.
        AdActionHelper.handleClick(feature, Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
    }

    /** A trial user: the server's config turned the trial on, the user accepts it at the gate. */
    private fun trialUser(type: String) {
        // Removing the type from the free list and turning on trial mode makes the job go through
        // the trial gate instead of running free.
        AppTest.backend.state.freeTypes.remove(type)
        AppTest.backend.state.trialMode = true
        TrialManager.setTrialConfig(true, 3600)
    }

    private fun acceptTrial() {
        // The trial dialog appears only after the job is started, so the test polls until it shows
        // before tapping accept.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button))
    }

    /**
     * The convert screen starts with one picked image and a limit of 9; adding more opens the
     * picker for a result, which is merged into the list.
     */
    @Test
    fun pickMoreImagesForTheConvertScreen() {
        val app = LocalImageKit.start()
        // Three camera images dated 100 to 102 make c2 the newest. A PNG in Pictures/Shots adds a
        // second folder, so the grid shows 4 images over all folders and the chooser lists 3 rows.
        val shots = (0 until 3).map { MediaStoreStandIn.addImage(camera, "c$it.jpg", 40, 30, 100L + it) }
        MediaStoreStandIn.addImage(File(Environment.getExternalStorageDirectory(), "Pictures/Shots"), "s.png", 20, 20, 50L, Bitmap.CompressFormat.PNG)
        ActivityLauncher.openImageConvert(FeatureEntryData(featureName = "万能图片转换", type = "IMAGE_FORMAT"), LocalImageKit.picked(shots[0]), 9)
        val convert = next<ImageConvertActivity>(app)
        val images = convert.findViewById<RecyclerView>(R.id.rv_images)
        idleUntil { count(images) == 1 }
        click(convert.findViewById(R.id.tv_add_image))

        val request = shadowOf(convert).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(ImagePickActivity::class.java, request.intent).setup().get()
        val grid = pick.findViewById<RecyclerView>(R.id.rv_images)
        val import = pick.findViewById<TextView>(R.id.tv_import)
        // The image handed in already counts as selected, so the import label reads 1 of 9 before
        // the user picks anything.
        idleUntil { count(grid) == 4 && import.text == pick.getString(R.string.import_several, 1, 9) }
        // the folder chooser lists all images, then each folder; the user picks the camera's
        click(pick.findViewById(R.id.vg_folder))
        val folders = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_folders)
        idleUntil { count(folders) == 3 }
        assertEquals(FolderData.ALL_FOLDERS_LABEL, row(folders, 0).findViewById<TextView>(R.id.tv_folder_name).text)
        click(row(folders, 1).findViewById(R.id.vg_item_root))
        assertEquals("Camera", pick.findViewById<TextView>(R.id.tv_folder).text)
        // Choosing the camera folder narrows the grid to its 3 images, newest first.
        idleUntil { count(grid) == 3 }
        // full-screen preview of the newest image: select it there, and import
        click(row(grid, 0).findViewById(R.id.iv_image))
        click(pick.findViewById(R.id.iv_top_select))
        assertTrue(pick.findViewById<android.view.View>(R.id.iv_top_select).isSelected)
        val previewImport = pick.supportFragmentManager.findFragmentByTag("ImagePreview")!!.requireView().findViewById<TextView>(R.id.tv_import)
        // Selecting c2 in the full-screen preview adds to the one already picked, so this import
        // label reads 2 of 9.
        assertEquals(pick.getString(R.string.import_several, 2, 9), previewImport.text)
        click(previewImport)

        idleUntil { pick.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        val result = shadowOf(pick).resultIntent
        // The result lists images in pick order, the original c0 first and then c2, as a JSON
        // array of SizedFilePickData.
        assertEquals(listOf("c0.jpg", "c2.jpg"), Gson().fromJson(result.getStringExtra("images"), Array<SizedFilePickData>::class.java).map { it.fileName })
        // The picker's result is fed back by hand, as the system would do for a started-for-result
        // activity.
        shadowOf(convert).receiveResult(request.intent, Activity.RESULT_OK, result)
        idleUntil { count(images) == 2 }
        // and removes one again
        click(row(images, 0).findViewById(R.id.iv_remove))
        assertEquals(1, count(images))
        // Removing an image keeps conversion enabled while at least one remains.
        assertTrue(convert.findViewById<TextView>(R.id.tv_start_convert).isEnabled)
    }

    /**
     * Two 80×60 images are converted to PNG at a size of 50; 80×60 at half size gives the 40×30
     * checked on every output.
     */
    @Test
    fun convertToPngAtHalfSize() {
        val app = LocalImageKit.start()
        trialUser("IMAGE_FORMAT")
        for (i in 0 until 2) MediaStoreStandIn.addImage(camera, "c$i.jpg", 80, 60, 100L + i)
        openFromHome(homeFeature("IMAGE_FORMAT", "万能图片转换", "/ar/activity/imagepick?key_max=9"))
        val pick = next<ImagePickActivity>(app)
        val grid = pick.findViewById<RecyclerView>(R.id.rv_images)
        idleUntil { count(grid) == 2 }
        click(row(grid, 0).findViewById(R.id.iv_select))
        click(row(grid, 1).findViewById(R.id.iv_select))
        click(pick.findViewById(R.id.tv_import))

        val convert = next<ImageConvertActivity>(app)
        idleUntil { count(convert.findViewById(R.id.rv_images)) == 2 }
        // Row 0 of the output formats is PNG, as the label confirms.
        click(row(convert.findViewById(R.id.rv_image_output_formats), 0).findViewById(R.id.vg_item_root))
        assertEquals("PNG", convert.findViewById<TextView>(R.id.tv_output_format).text)
        convert.findViewById<SeekBar>(R.id.sb_size).progress = 50
        convert.findViewById<SeekBar>(R.id.sb_clarity).progress = 90
        click(convert.findViewById(R.id.tv_start_convert))
        acceptTrial()

        val finish = next<ImageFinishActivity>(app)
        // The auth call made at the trial gate carries a Trialmode header set to true.
        assertTrue(AppTest.backend.requests.any { it.path!!.startsWith("/app/feature/auth") && it.getHeader("Trialmode") == "true" })
        val record = records().single()
        assertEquals("IMAGE_FORMAT", record.type)
        val outputs = Gson().fromJson(record.resPath, Array<String>::class.java)
        assertEquals(2, outputs.size)
        outputs.forEach { assertEquals(Triple(40, 30, "PNG"), probe(it)) }
        // each output went to the gallery, and the media scanner was told
        val gallery = File(Environment.getExternalStorageDirectory(), "DCIM/tomato").listFiles()!!
        assertEquals(outputs.map { File(it).name }.sorted(), gallery.map { it.name }.sorted())
        gallery.forEach { assertEquals(Triple(40, 30, "PNG"), probe(it.path)) }
        // Each output triggers one media scanner broadcast, so two images give exactly two.
        idleUntil { shadowOf(app).broadcastIntents.count { it.action == "android.intent.action.MEDIA_SCANNER_SCAN_FILE" } == 2 }
        // the screen names the folder the gallery holds them in
        assertTrue(MStorage.getStorageDir().endsWith("/DCIM/tomato/"))
        assertTrue(finish.findViewById<TextView>(R.id.tv_second_hint).text.contains(MStorage.getStorageDir()))
        // With every image converted, the failure hint stays hidden.
        assertTrue(finish.findViewById<TextView>(R.id.tv_failed_hint).visibility != android.view.View.VISIBLE)
        // "continue" opens the picker again for the same feature
        click(finish.findViewById(R.id.tv_positive))
        assertEquals("IMAGE_FORMAT", next<ImagePickActivity>(app).featureEntryData?.type)
    }

    /**
     * The target is a third of the source's size. It is entered in thousands of bytes, so for
     * example a 30000-byte source gives 10000 bytes, typed as "10.0".
     */
    @Test
    fun compressUnderTheTargetSize() {
        val app = LocalImageKit.start()
        trialUser("IMAGE_COMPRESS")
        val source = MediaStoreStandIn.addImage(camera, "big.jpg", 400, 300, 100L)
        openFromHome(homeFeature("IMAGE_COMPRESS", "图片压缩", "/ar/activity/imagepick"))
        val pick = next<ImagePickActivity>(app)
        val grid = pick.findViewById<RecyclerView>(R.id.rv_images)
        idleUntil { count(grid) == 1 }
        click(row(grid, 0).findViewById(R.id.iv_select))
        click(pick.findViewById(R.id.tv_import))

        val compress = next<ImageCompressActivity>(app)
        val target = compress.findViewById<EditText>(R.id.et_expect_length)
        // The target field is filled in by the screen once the image has loaded, so the test waits
        // before overwriting it.
        idleUntil { target.text.isNotEmpty() }
        assertTrue(compress.findViewById<TextView>(R.id.tv_image_length).text.isNotEmpty())
        val targetBytes = source.length() / 3
        target.setText((targetBytes / 1000.0).toString())
        click(compress.findViewById(R.id.tv_positive_button))
        acceptTrial()

        next<ImageFinishActivity>(app)
        val output = Gson().fromJson(records().single().resPath, Array<String>::class.java).single()
        // The output must be non-empty and at most the target, and the message shows both numbers
        // if it is larger.
        assertTrue("${File(output).length()} > $targetBytes", File(output).length() in 1..targetBytes)
        // Width and height stay 400×300 and the format stays JPEG, so the size cut comes without
        // scaling; the gallery copy has the same length.
        assertEquals(Triple(400, 300, "JPEG"), probe(output))
        assertEquals(File(output).length(), File(Environment.getExternalStorageDirectory(), "DCIM/tomato/" + File(output).name).length())
    }

    /**
     * The demo opens with the first preview selected. Tapping the second moves the selection, and
     * the positive button opens the picker for the same feature and closes the demo.
     */
    @Test
    fun featureDemoLeadsToThePicker() {
        val app = LocalImageKit.start()
        openFromHome(homeFeature("IMAGE_FIX", "老照片修复", "/ar/activity/featuredemo"))
        val demo = next<FeatureDemoActivity>(app)
        assertEquals("老照片修复", demo.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(demo.findViewById<android.view.View>(R.id.fl_preview_1).isSelected)
        click(demo.findViewById(R.id.iv_preview_2))
        assertTrue(demo.findViewById<android.view.View>(R.id.fl_preview_2).isSelected)
        assertTrue(!demo.findViewById<android.view.View>(R.id.fl_preview_1).isSelected)
        click(demo.findViewById(R.id.tv_positive_button))
        assertEquals("IMAGE_FIX", next<ImagePickActivity>(app).featureEntryData?.type)
        assertTrue(demo.isFinishing)
    }

    /**
     * Each MStorage call reports through its callback off the main thread, so each result is
     * awaited before the next call uses it.
     */
    @Test
    fun saveToTheGallery() {
        val app = LocalImageKit.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }
        var saved: String? = null
        MStorage.saveBitmap(bitmap, "结果", object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) { saved = data }
        })
        idleUntil { saved != null }
        // Saving under a display name returns the path of a JPEG with the bitmap's 30×20 size.
        assertEquals(Triple(30, 20, "JPEG"), probe(saved!!))

        var uri: String? = null
        MStorage.moveToGallery(activity, saved!!, object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) { uri = data }
        })
        idleUntil { uri != null }
        val galleryFile = File(Environment.getExternalStorageDirectory(), "DCIM/tomato/" + File(saved!!).name)
        // Moving to the gallery puts a file of the same name and length in DCIM/tomato. The URI
        // returned is the data of the media scanner broadcast.
        assertEquals(File(saved!!).length(), galleryFile.length())
        idleUntil { shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.MEDIA_SCANNER_SCAN_FILE" && it.data.toString() == uri } }

        var text: String? = null
        MStorage.saveText("识别结果", "记录", ".txt", object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) { text = data }
        })
        idleUntil { text != null }
        assertEquals("识别结果", File(text!!).readText())
        var downloaded: String? = null
        // Downloads from the backend's file server; probing the result checks that a real PNG
        // arrived.
        MStorage.downloadFile(AppTest.backend.fileBaseUrl + "static/comic_1.png", File(app.cacheDir, "d.png").path, object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) { downloaded = data }
        })
        idleUntil { downloaded != null }
        assertEquals("PNG", probe(downloaded!!).third)
        var copy: String? = null
        MStorage.save(File(downloaded!!).readBytes(), File(app.cacheDir, "e.png").path, object : MStorage.IStorageCallback<String> {
            override fun onSuccess(data: String) { copy = data }
        })
        idleUntil { copy != null }
        // save writes the given bytes unchanged to the given path.
        assertTrue(File(downloaded!!).readBytes().contentEquals(File(copy!!).readBytes()))
        // The suspending saveBitmap overload writes to an exact path and has no callback, so
        // runBlocking waits for it.
        runBlocking { MStorage.saveBitmap(bitmap, File(app.cacheDir, "b.jpg").path) }
        assertEquals(Triple(30, 20, "JPEG"), probe(File(app.cacheDir, "b.jpg").path))
    }
}
