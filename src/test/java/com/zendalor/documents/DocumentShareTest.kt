/*
 * Covers what a finished record offers once opened: the details page in its grid and pager modes,
 * renaming from the page title, and the share dialog's image and format choice with its three ways
 * out to WeChat chat, WeChat moments or the album. Each test stores a record through DocKit or
 * createWithPathList, then opens it as a document row would. details() sends the record through
 * ActivityLauncher.openImageDetails and builds ImageDetailsActivity from the intent that call
 * started. shareFrom taps the page's positive button and takes the dialog shown last. WeChat is
 * absent in the second test and installed with the SDK's own signature in the third.
 */
package com.zendalor.documents

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ad.ActivityLauncher
import app.share.ShareDialog
import com.zendalor.AppTest
import com.zendalor.R
import app.wxpay.WxApiHelper
import com.zendalor.core.dao.createWithPathList
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.dao.query
import com.zendalor.core.ui.activity.ImageDetailsActivity
import com.zendalor.documents.DocKit.click
import com.zendalor.documents.DocKit.png
import com.zendalor.documents.DocKit.record
import com.zendalor.documents.DocKit.rows
import com.zendalor.documents.DocKit.text
import com.zendalor.documents.DocKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.zendalor.localimage.MediaStoreStandIn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Record details (ImageDetailsActivity), the share dialog and WeChat share. */
@RunWith(RobolectricTestRunner::class)
class DocumentShareTest {

    /** The details page of a record, as a tapped document row opens it (FileActionRouter). */
    private fun details(recordId: Long): ImageDetailsActivity {
        // query(recordId)!! fails the test if the record was not stored.
        ActivityLauncher.openImageDetails(query(recordId)!!, "document")
        // The launcher starts the page through the application, so the intent is read from the
        // application's shadow.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(ImageDetailsActivity::class.java, intent).setup().get()
    }

    /** The share dialog the details page's share button opens. */
    private fun shareFrom(host: ImageDetailsActivity): ShareDialog {
        click(host.findViewById(R.id.tv_positive_button))
        // The cast fails the test if the button opened any dialog other than ShareDialog.
        return ShadowDialog.getLatestDialog() as ShareDialog
    }

    @Test
    fun detailsShowGridThenPagerRenameInPlaceAndShare() {
        AppTest.agreed()
        val rec = record("IMAGE_FORMAT", "万能图片转换", "g", results = 2)
        // The stored result paths, in order, used later for file sizes and names.
        val images = jsonToStringList(rec.resPath)
        val grid = details(rec.id)
        val list = grid.findViewById<RecyclerView>(R.id.rv_images_grid)
        waitFor("the grid") { rows(list).size == 2 }
        // Grid cells number themselves with two digits, starting at "01".
        assertEquals(listOf("01", "02"), rows(list).map { text(it, R.id.tv_index) })
        click(rows(list)[1])
        val sliding = shadowOf(grid.application).nextStartedActivity
        // Tapping a grid cell starts another ImageDetailsActivity in MODE_SLIDING.
        assertEquals(ImageDetailsActivity.MODE_SLIDING, sliding.getStringExtra("mode"))

        val pager = Robolectric.buildActivity(ImageDetailsActivity::class.java, sliding).setup().get()
        // Reading "2/2" shows the pager opened on the tapped second image, not the first.
        waitFor("the pager") { text(pager.window.decorView, R.id.tv_image_index) == "2/2" }
        assertEquals("格式：PNG", text(pager.window.decorView, R.id.tv_image_format))
        // The size line shows the second result file's byte length followed by "B".
        assertEquals("大小：${File(images[1]).length()}B", text(pager.window.decorView, R.id.tv_image_size))

        // Share: the dialog offers both images, the one on show chosen.
        val share = shareFrom(pager)
        val shareList = share.findViewById<RecyclerView>(R.id.rv_images)
        waitFor("the share images") { rows(shareList).size == 2 }
        // Only the image the pager is showing, the second one, starts checked.
        assertEquals(listOf(false, true), rows(shareList).map { it.findViewById<RadioButton>(R.id.rb_select).isChecked })
        share.dismiss()

        // The title, edited in place, renames the record and its first file.
        waitFor("the title") { text(pager.window.decorView, R.id.tv_editable_title).isNotEmpty() }
        click(pager.findViewById(R.id.iv_edit_title))
        // A blank name of two spaces, applied by tapping the root, is refused with
        // tip_empty_title, so whitespace alone counts as empty.
        pager.findViewById<EditText>(R.id.et_input_title).setText("  ")
        click(pager.findViewById(R.id.vg_root))
        assertEquals(grid.getString(R.string.tip_empty_title), ShadowToast.getTextOfLatestToast())
        pager.findViewById<EditText>(R.id.et_input_title).setText("海边")
        click(pager.findViewById(R.id.vg_root))
        waitFor("the renamed record") { query(rec.id)?.title == "海边" }
        assertEquals("海边", text(pager.window.decorView, R.id.tv_editable_title))
        // The rename sets the record's title and renames only its first result file to the title
        // plus ".png"; the second file keeps its name.
        assertEquals(listOf("海边.png", File(images[1]).name), jsonToStringList(query(rec.id)?.resPath).map { File(it).name })
    }

    @Test
    fun shareDialogPicksImagesAndFormatThenWeChatOrAlbum() {
        AppTest.agreed()
        MediaStoreStandIn.install()
        // Three results, so select all below has three images to count.
        val rec = record("IMAGE_FORMAT", "万能图片转换", "s", results = 3)
        val host = details(rec.id)
        val share = shareFrom(host)
        val formats = share.findViewById<RecyclerView>(R.id.rv_formats)
        waitFor("the formats") { rows(formats).isNotEmpty() }
        assertEquals("以图片格式分享", text(rows(formats)[0], R.id.tv_title))
        // The first format row is checked from the start.
        assertTrue(rows(formats)[0].findViewById<RadioButton>(R.id.rb_select).isChecked)
        // WeChat isn't installed here: chat and moments both say so and the dialog stays.
        click(share.findViewById(R.id.ll_session))
        assertEquals("您还没有安装微信！", ShadowToast.getTextOfLatestToast())
        // Clearing the toasts makes the moments assertion depend on a toast raised by the moments
        // tap itself.
        ShadowToast.reset()
        click(share.findViewById(R.id.ll_time_line))
        assertEquals("您还没有安装微信！", ShadowToast.getTextOfLatestToast())
        // With no WeChat package installed, neither button closes the dialog.
        assertTrue(share.isShowing)
        click(share.findViewById(R.id.tv_select_all))
        assertEquals("已选择3张图片", share.findViewById<TextView>(R.id.tv_picture_num).text.toString())

        // Without a format chosen nothing is saved; with images, the album gets them and the page closes.
        click(rows(formats)[0])
        click(share.findViewById(R.id.ll_to_album))
        assertEquals("请选择正确的分享格式", ShadowToast.getTextOfLatestToast())
        click(rows(formats)[0])
        click(share.findViewById(R.id.ll_to_album))
        // The dialog closing marks the end of the background save.
        waitFor("the album save") { !share.isShowing }
        assertEquals(host.getString(R.string.tip_save_ok), ShadowToast.getTextOfLatestToast())
        assertTrue(host.isFinishing)
        val saved = host.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        // All three selected images are in the media store, and no other screen was started.
        assertEquals(3, saved?.use { it.count })
        assertNull(shadowOf(host.application).nextStartedActivity)
    }

    @Test
    fun withWeChatInstalledTheSharesGoOut() {
        val app = AppTest.agreed()
        // The signature is read by reflection from the SDK class, so the installed package carries
        // exactly the value the SDK compares against.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // Installs a package named WECHAT_PACKAGE, with that signature, on the shadow package
        // manager.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = WxApiHelper.WECHAT_PACKAGE
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = WxApiHelper.WECHAT_PACKAGE }
        })
        WxApiHelper.unregister()
        // Results as big as WeChat's thumbnail (120 x 120).
        val rec = createWithPathList(
            DocKit.feature("IMAGE_FORMAT", "万能图片转换"), listOf(png("w-src.png", 0xFF808080.toInt())),
            listOf(png("w-1.png", 0xFF3D7BFF.toInt(), 120, 120), png("w-2.png", 0xFFF25C9A.toInt(), 120, 120)),
        )

        // Moments: the chosen image goes to WeChat through the SDK, and the page closes.
        val host = details(rec.id)
        val moments = shareFrom(host)
        click(moments.findViewById(R.id.ll_time_line))
        // The message is the latest toast text, so a failing run shows whatever the dialog said
        // instead of closing.
        assertFalse(ShadowToast.getTextOfLatestToast(), moments.isShowing)
        assertTrue(host.isFinishing)
        // The moments share ends with an activity started inside the WeChat package.
        assertEquals(WxApiHelper.WECHAT_PACKAGE, shadowOf(app).nextStartedActivity.component?.packageName)

        // Chat with both images: WeChat's share screen opens for them.
        val chat = shareFrom(details(rec.id))
        click(chat.findViewById(R.id.tv_select_all))
        click(chat.findViewById(R.id.ll_session))
        val send = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(WxApiHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"), send.component)
        // Both images go to WeChat's ShareImgUI as one ACTION_SEND_MULTIPLE intent.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
    }
}
