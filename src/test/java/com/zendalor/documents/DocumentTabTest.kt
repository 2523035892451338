/*
 * Drives MainActivity's document tab as a user would. It lists folders that group stored records
 * by feature, opens a folder's records, searches them, and deletes in edit mode. A tapped row is
 * routed by feature and by progress, tasks are polled when the tab loads, and each row has a more
 * sheet. Every test stores its records first, opens the tab through DocKit.openDocuments, and
 * reads two lists: rv_group for folders and rv_items for the open folder's records. rows() counts
 * only a visible list, so "a folder is open" shows up as rv_items having rows. pending() gives a
 * record a task id and a progress; AppTest.backend holds the tasks the poll is answered from.
 */
package com.zendalor.documents

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareDialog
import com.lib.service.data.WebConfig
import com.lib.webbridge.h5.BridgeWebActivity
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.constants.RecordProgress
import com.zendalor.core.api.apiImageOldFix
import com.zendalor.core.api.uploadFileOrData
import com.zendalor.core.bean.ImageFileRequestData
import com.zendalor.core.bean.UploadFileRequestData
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.dao.query
import com.zendalor.core.dao.rename
import com.zendalor.core.dao.setDataPath
import com.zendalor.core.dao.setSrcPathAlsoProgress
import com.zendalor.core.ui.activity.IDPhotoResultActivity
import com.zendalor.core.ui.activity.ImageDetailsActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.ImageResultActivity
import com.zendalor.core.ui.dialog.RenameDialog
import com.zendalor.documents.DocKit.click
import com.zendalor.documents.DocKit.documents
import com.zendalor.documents.DocKit.openDocuments
import com.zendalor.documents.DocKit.record
import com.zendalor.documents.DocKit.row
import com.zendalor.documents.DocKit.rows
import com.zendalor.documents.DocKit.text
import com.zendalor.documents.DocKit.texts
import com.zendalor.documents.DocKit.view
import com.zendalor.documents.DocKit.waitFor
import backend.BackendState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The document tab: folders, search, multi-select delete, a row's tap, task polling, the more sheet. */
@RunWith(RobolectricTestRunner::class)
class DocumentTabTest {

    /** A record whose task was handed to the server ([RecordProgress.P_WAIT_QUERY]) or that failed. */
    private fun pending(key: String, taskId: String?, progress: Int): RecordEntity =
        record("IMAGE_FIX", "老照片修复", key).also {
            // The task id is set on the entity first; setSrcPathAlsoProgress is then given the
            // record's own srcPath, so only the progress changes, and the polling test finds the
            // task id on the stored record.
            it.taskId = taskId
            setSrcPathAlsoProgress(it, it.srcPath, progress, false)
        }

    @Test
    fun foldersOpenSearchAndMultiSelectDelete() {
        val app = AppTest.agreed()
        // The title is renamed so that the search below matches this one record alone.
        val trip = record("IMAGE_FORMAT", "万能图片转换", "a").also { rename(it, "旅行照片") }
        val other = record("IMAGE_FORMAT", "万能图片转换", "b")
        // A record of a second feature, so the tab shows two folders.
        record("IMAGE_SIZE", "修改尺寸", "c")
        val main = openDocuments(app)
        val doc = documents(main)
        val groups = doc.view<RecyclerView>(R.id.rv_group)
        val items = doc.view<RecyclerView>(R.id.rv_items)
        val bottomBar = main.findViewById<View>(R.id.tab_layout)
        waitFor("folders") { rows(groups).size == 2 }
        // Each folder reads its name and record count; sorting keeps the check independent of
        // adapter order.
        assertEquals(listOf("万能图片转换 2", "修改尺寸 1"), rows(groups).map { text(it, R.id.tv_name) + " " + text(it, R.id.tv_count) }.sorted())

        click(row(groups, R.id.tv_name, "万能图片转换"))
        waitFor("the folder's records") { rows(items).size == 2 }
        // The header names the open folder and its file count.
        assertEquals("万能图片转换 > 共2个文件", text(doc.requireView(), R.id.tv_file_num))
        doc.view<EditText>(R.id.et_input).setText("旅行")
        waitFor("the search") { rows(items).size == 1 }
        assertEquals("旅行照片", text(rows(items)[0], R.id.tv_title))
        doc.view<EditText>(R.id.et_input).setText("")
        // Clearing the search text brings back every record of the folder.
        waitFor("the folder again") { rows(items).size == 2 }

        // Edit: the bottom bar hides; back leaves the selection but stays in the folder.
        click(doc.view(R.id.iv_edit))
        // Edit mode hides the bottom tab bar.
        assertEquals(View.GONE, bottomBar.visibility)
        click(doc.view(R.id.tv_select_all))
        assertEquals("已选择2项", text(doc.requireView(), R.id.tv_chosen_num))
        main.onBackPressed()
        assertEquals(View.VISIBLE, bottomBar.visibility)
        assertEquals(View.GONE, doc.view<View>(R.id.vg_edit_mode_title).visibility)
        // Back left edit mode, but the folder's two records are still listed.
        assertEquals(2, rows(items).size)

        // Edit again, pick one record, delete it after the confirm dialog.
        click(doc.view(R.id.iv_edit))
        // Selection goes through the row's iv_select icon, not a tap on the row itself.
        click(row(items, R.id.tv_title, "旅行照片").findViewById(R.id.iv_select))
        click(doc.view(R.id.tv_delete))
        // Deletion waits for the confirm dialog's positive button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button))
        waitFor("the deletion") { rows(items).size == 1 }
        assertNull(query(trip.id))
        assertEquals(other.id, query(other.id)?.id)
        assertEquals(View.VISIBLE, bottomBar.visibility)

        // Back leaves the folder.
        main.onBackPressed()
        waitFor("the folders") { rows(groups).size == 2 && rows(items).isEmpty() }
        // After leaving the folder, its count shows the one record left.
        assertEquals("1", text(row(groups, R.id.tv_name, "万能图片转换"), R.id.tv_count))

        // In the folder list the selection takes whole folders; cancel leaves it.
        click(doc.view(R.id.iv_edit))
        click(doc.view(R.id.tv_cancel_select))
        assertEquals(View.GONE, doc.view<View>(R.id.vg_edit_mode_title).visibility)
        click(doc.view(R.id.iv_edit))
        // In the folder list, select all takes whole folders, so this delete empties the tab and
        // removes the other record as well.
        click(doc.view(R.id.tv_select_all))
        click(doc.view(R.id.tv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button))
        waitFor("the empty tab") { doc.view<View>(R.id.vg_empty_document).visibility == View.VISIBLE }
        assertNull(query(other.id))
    }

    @Test
    fun emptyTabOpensPickerAndVipIconOpensVipPage() {
        val app = AppTest.agreed()
        val doc = documents(openDocuments(app))
        waitFor("the empty state") { doc.view<View>(R.id.vg_empty_document).visibility == View.VISIBLE }
        // With no records, the empty view shows and the edit icon is disabled.
        assertFalse(doc.view<View>(R.id.iv_edit).isEnabled)

        click(doc.view(R.id.tv_empty_action))
        waitFor("the picker") { shadowOf(app).peekNextStartedActivity() != null }
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(ImagePickActivity::class.java.name, pick.component?.className)
        // The empty tab's action opens the picker for IMAGE_FORMAT with a maximum of 9, passed as
        // a string extra.
        assertEquals("IMAGE_FORMAT", pick.getStringExtra("key_type"))
        assertEquals("9", pick.getStringExtra("key_max"))

        click(doc.view(R.id.iv_top_vip))
        val vip = shadowOf(app).nextStartedActivity
        // The top VIP icon opens BridgeWebActivity.
        assertEquals(BridgeWebActivity::class.java.name, vip.component?.className)
    }

    @Test
    fun recordTapFollowsProgress() {
        val app = AppTest.agreed()
        // The backend knows the task "busy", so polling does not treat it as missing, as
        // "no-such-task" is treated in the reload test.
        AppTest.backend.state.tasks["busy"] = BackendState.Task("busy", "IMAGE_FIX")
        val details = record("IMAGE_FORMAT", "万能图片转换", "d", results = 2)
        val fixed = record("IMAGE_FIX", "老照片修复", "f")
        val cert = record("IMAGE_CERT", "一寸证件照", "c")
        // Three records share the feature folder, and the titles let open() pick each one by name.
        pending("w", "busy", RecordProgress.P_WAIT_QUERY).also { rename(it, "处理中的") }
        pending("x", null, RecordProgress.P_TASK_FAILED).also { rename(it, "失败的") }
        val main = openDocuments(app)
        val doc = documents(main)
        val groups = doc.view<RecyclerView>(R.id.rv_group)
        val items = doc.view<RecyclerView>(R.id.rv_items)
        // Three features, so three folders.
        waitFor("folders") { rows(groups).size == 3 }

        fun open(folder: String, title: String?): View {
            // If a folder is open, back returns to the folder list before another folder is
            // opened.
            if (rows(items).isNotEmpty()) main.onBackPressed()
            waitFor("folders") { rows(groups).isNotEmpty() }
            click(row(groups, R.id.tv_name, folder))
            waitFor("records of $folder") { rows(items).isNotEmpty() }
            val row = if (title == null) rows(items)[0] else row(items, R.id.tv_title, title)
            click(row)
            return row
        }
        open("万能图片转换", null)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(ImageDetailsActivity::class.java.name, it.component?.className)
            // Details pages take resultId as a long extra.
            assertEquals(details.id, it.getLongExtra("resultId", -1))
        }
        open("一寸证件照", null)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(IDPhotoResultActivity::class.java.name, it.component?.className)
            // The ID photo result takes resultId as a string instead.
            assertEquals(cert.id.toString(), it.getStringExtra("resultId"))
        }
        // Picked by the title it was created with, so the tap reaches the finished record rather
        // than the two pending ones.
        open("老照片修复", fixed.title)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(ImageResultActivity::class.java.name, it.component?.className)
            assertEquals(fixed.id.toString(), it.getStringExtra("resultId"))
        }
        open("老照片修复", "处理中的")
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.tip_task_in_doing)))
        // Dismissed so the next latest-dialog check cannot see this dialog again.
        ShadowDialog.getLatestDialog().dismiss()
        open("老照片修复", "失败的")
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.tip_task_failed_then_retry)))
        // Neither the waiting record nor the failed one started an activity; each showed only a
        // dialog.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun reloadPollsTasksDownloadsResultsAndMarksFailures() {
        val app = AppTest.agreed()
        val source = File(DocKit.png("old.png", 0xFF996633.toInt(), 80, 60))
        // The task, handed to the server through the app's own upload and submit calls.
        val taskId = runBlocking {
            val url = uploadFileOrData(UploadFileRequestData("IMAGE_FIX", "image_fix", source.name, file = source))?.data?.file
            apiImageOldFix(ImageFileRequestData("IMAGE_FIX", url)).data?.taskId
        }
        // Waits until the backend reports its tasks processed before the records are stored.
        assertTrue(AppTest.backend.awaitTasks())
        val done = pending("ok", taskId, RecordProgress.P_WAIT_QUERY)
        val lost = pending("lost", "no-such-task", RecordProgress.P_WAIT_QUERY)

        openDocuments(app)
        // Loading the tab polls both tasks: the known one must reach progress 3 and the unknown
        // one progress 4.
        waitFor("the polled records") { query(done.id)?.progress == 3 && query(lost.id)?.progress == 4 }
        // Each body is cloned before it is read, so the recorded buffer is not drained.
        val polls = AppTest.backend.requests.filter { it.path!!.startsWith("/app/task/queryRecord?") }.map { it.body.clone().readUtf8() }
        assertTrue(polls.toString(), polls.any { it.contains(taskId!!) } && polls.any { it.contains("no-such-task") })
        val result = jsonToStringList(query(done.id)?.resPath).single()
        // The downloaded result is 80 pixels wide, as the uploaded source was.
        assertEquals(80, BitmapFactory.decodeFile(result).width)
        // A record whose task the server does not know gets no result path.
        assertNull(query(lost.id)?.resPath)
    }

    @Test
    fun moreSheetSharesRenamesAndDeletes() {
        val app = AppTest.agreed()
        val done = record("IMAGE_FORMAT", "万能图片转换", "m")
        val started = record("IMAGE_FIX", "老照片修复", "s").also {
            // P_STARTED gives this record an unprocessed state, which changes what its share does
            // below.
            setSrcPathAlsoProgress(it, it.srcPath, RecordProgress.P_STARTED, false)
        }
        // A setter given no path keeps the record's file.
        val data = DocKit.png("m-data.png", 0xFF808080.toInt())
        setDataPath(done, data)
        setDataPath(done, null)
        // The second call, given null, keeps both the path and the file the first call set.
        assertTrue(File(data).isFile && query(done.id)?.dataPath == data)
        val main = openDocuments(app)
        val doc = documents(main)
        val groups = doc.view<RecyclerView>(R.id.rv_group)
        val items = doc.view<RecyclerView>(R.id.rv_items)
        fun more(folder: String): android.app.Dialog {
            // Returns to the folder list first if a folder is open, so each call begins from the
            // two folders.
            if (rows(items).isNotEmpty()) main.onBackPressed()
            waitFor("folders") { rows(groups).size == 2 }
            click(row(groups, R.id.tv_name, folder))
            waitFor("the record") { rows(items).size == 1 }
            click(rows(items)[0].findViewById(R.id.iv_more))
            return ShadowDialog.getLatestDialog()
        }

        // A finished record shares.
        click(more("万能图片转换").findViewById<View>(R.id.vg_share))
        // A finished record's share opens ShareDialog straight away.
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // An unprocessed one asks the server first; refused (no VIP), the VIP page opens instead.
        click(more("老照片修复").findViewById<View>(R.id.vg_share))
        waitFor("the auth answer") { shadowOf(app).peekNextStartedActivity() != null }
        val vip = shadowOf(app).nextStartedActivity
        assertEquals(BridgeWebActivity::class.java.name, vip.component?.className)
        val from = vip.getParcelableExtra<WebConfig>(BridgeWebActivity.EXTRA_WEB_CONFIG)?.pageFrom
        // The VIP page is told where it was opened from: the feature key and "document".
        assertTrue("$from", from!!.contains("image_fix") && from.contains("document"))
        // The refusal came from a call to the feature auth endpoint.
        assertTrue(AppTest.backend.requests.any { it.path!!.startsWith("/app/feature/auth?") })

        // Rename: an empty name is refused; a name renames the record and its file.
        click(more("万能图片转换").findViewById<View>(R.id.vg_rename))
        val rename = ShadowDialog.getLatestDialog() as RenameDialog
        rename.findViewById<EditText>(R.id.et_input).setText("")
        click(rename.findViewById(R.id.tv_complete))
        assertEquals("名称不能为空~", ShadowToast.getTextOfLatestToast())
        // An empty name leaves the rename dialog open.
        assertTrue(rename.isShowing)
        // The result path is taken from the entity as it was stored at creation, before the
        // rename.
        val oldFile = jsonToStringList(done.resPath).single()
        rename.findViewById<EditText>(R.id.et_input).setText("我的证件")
        click(rename.findViewById(R.id.tv_complete))
        waitFor("the new name") { rows(items).map { text(it, R.id.tv_title) } == listOf("我的证件") }
        val renamed = jsonToStringList(query(done.id)?.resPath).single()
        assertEquals("我的证件.png", File(renamed).name)
        // The rename moves the file: the new name exists and the old path is gone.
        assertTrue(File(renamed).isFile && !File(oldFile).exists())

        // Delete, after the confirm dialog.
        click(more("老照片修复").findViewById<View>(R.id.vg_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button))
        // The delete, once confirmed, removes the record from storage.
        waitFor("the deletion") { query(started.id) == null }
    }
}
