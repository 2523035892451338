/*
 * Binds document records to list rows: a thumbnail, the title, the formatted creation time, and an
 * optional tag and image count. Depending on the selection mode inherited from SelectableAdapter,
 * each row shows either a "more" button or a selection checkbox. Row taps and the share action
 * branch on the record's progress values 1 to 4. Rename and delete are never applied here:
 * confirmed requests go to the ItemCallback set through setItemCallback. Selection toggles flip
 * DocumentItem.selected and then call notifySelectCallback.
 */
package com.zendalor.core.ui.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.api.ConfigFetcher
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.ui.dialog.OneButtonDialog
import com.zendalor.core.ui.dialog.RenameDialog
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.lib.base.util.ktx.isActivityAlive
import com.lib.remote.RequestCallback
import com.lib.service.data.WlbEvent

import app.debug.FileActionRouter
import app.debug.RecordFileResolver
import app.debug.getFileIconRes
import app.device.ServiceLocator
import app.idphoto.data.DocumentItem
import app.share.DocumentMoreDialog
import app.share.ShareDialog
import util.ActivityUtils
import app.util.ClickGuard
import app.util.DateUtils

import ad.ActivityLauncher
import app.util.AppContext
import image.ImageLoader2

class DocumentAdapter(private val activity: FragmentActivity) :
    SelectableAdapter<DocumentItem, BaseViewHolder>(R.layout.layout_document_item) {

    /**
     * Receiver for confirmed rename and delete requests. While it is null, the rename and delete
     * dialogs still appear, but confirming them has no effect.
     */
    private var itemCallback: ItemCallback? = null

    override fun convert(helper: BaseViewHolder, item: DocumentItem?) {
        // A null item or entity returns before anything is bound, so a recycled row keeps whatever
        // the previous item set on it.
        val entity: RecordEntity = item?.getEntity() ?: return

        // Thumbnail
        loadThumbnail(helper.getView(R.id.iv_pic), entity)

        // Row click routes by the record's progress (guarded against rapid double-tap).
        helper.setOnClickListener(R.id.vg_item_root, View.OnClickListener { v: View? ->
            if (ClickGuard.isFastClick()) {
                return@OnClickListener
            }
            openRecord(entity)
        })
        helper.setText(R.id.tv_title, entity.title)
        // A null createTime is formatted as 0 instead of being skipped, so the time field always
        // receives some formatted string.
        helper.setText(
            R.id.tv_time,
            DateUtils.formatDate(
                if (entity.createTime != null) entity.createTime!! else 0, "yyyy-MM-dd HH:mm:ss"
            )
        )
        // Tag label ("funcName"): shown only when the record has one.
        val tvTag = helper.getView<TextView?>(R.id.tv_tag)
        if (tvTag != null) {
            if (entity.funcName.isNullOrEmpty()) {
                tvTag.setVisibility(View.GONE)
            } else {
                tvTag.setText(entity.funcName)
                tvTag.setVisibility(View.VISIBLE)
            }
        }

        // Image count: shown only when the record has at least one image.
        val tvImageNum = helper.getView<TextView?>(R.id.tv_image_num)
        val count = entity.resCount
        if (tvImageNum != null) {
            if (count <= 0) {
                tvImageNum.setVisibility(View.GONE)
            } else {
                // The count is passed as the format argument of images_num. For example, resCount
                // 3 fills that string with 3, while 0 or a negative value hides the view.
                tvImageNum.setText(AppContext.getContext().getString(R.string.images_num, count))
                tvImageNum.setVisibility(View.VISIBLE)
            }
        }

        // "..." opens the per-record actions sheet (share / rename / delete),
        // guarded against rapid double-tap.
        val ivMore = helper.getView<ImageView?>(R.id.iv_more)
        if (ivMore != null) {
            ivMore.setOnClickListener(View.OnClickListener { v: View? ->
                if (ClickGuard.isFastClick()) {
                    return@OnClickListener
                }
                showMoreDialog(entity)
            })
        }

        val ivSelect = helper.getView<ImageView?>(R.id.iv_select)

        // Batch-select mode: hide the "more" entry point, reveal the selection checkbox, drive it
        // from the item's selected state, and toggle this row's selection on click.
        if (isSelectionEnabled()) {
            if (ivMore != null) {
                ivMore.setVisibility(View.GONE)
            }
            if (ivSelect != null) {
                ivSelect.setVisibility(View.VISIBLE)
            }
            if (ivSelect != null) {
                // The checkbox state is read from the item on every bind, because the holder may
                // have last shown a different row.
                ivSelect.setSelected(item.selected)
            }
            if (ivSelect != null) {
                ivSelect.setOnClickListener(View.OnClickListener { v: View? ->
                    if (ClickGuard.isFastClick()) {
                        return@OnClickListener
                    }
                    // The model flag is flipped, not just the view, so the state survives
                    // rebinding. notifySelectCallback then tells the base adapter that the
                    // selection changed.
                    item.selected = !item.selected
                    ivSelect.setSelected(item.selected)
                    notifySelectCallback()
                })
            }
        } else {
            // Normal mode: restore the "more" entry point, hide the selection checkbox.
            if (ivMore != null) {
                // Both modes set every visibility explicitly, because a recycled row may arrive
                // from the other mode.
                ivMore.setVisibility(View.VISIBLE)
            }
            if (ivSelect != null) {
                ivSelect.setVisibility(View.GONE)
            }
        }
    }

    // Share action from the more sheet, by the record's progress:
    //   3 = finished (share), 2 = processing (show "in progress" dialog),
    //   4 = failed (show "retry" dialog), 1 = check the feature first and share on success.
    private fun handleRecordStatus(entity: RecordEntity) {
        // progress is nullable. Null, or any value other than 1 to 4 (for example 5), matches no
        // branch, and the share action then does nothing.
        if (entity.progress != null && entity.progress == 3) {
            ShareDialog.shareRecord(activity, entity)
            shareDocument(entity.statisticsType)
        } else if (entity.progress != null && entity.progress == 2) {
            OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_in_doing)
                .setCenter(true)
                .setButtonText(R.string.look_later)
                .setStyle(1)
                .show()
        } else if (entity.progress != null && entity.progress == 4) {
            OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_failed_then_retry)
                .setCenter(true)
                .setButtonText(R.string.i_know)
                .show()
        } else if (entity.progress != null && entity.progress == 1) {
            // For unprocessed records, sharing waits for featureAuth2 with the record's type and
            // statisticsType. Success shares and logs the event. Failure opens the statistics page
            // for that type with source "document".
            ConfigFetcher.featureAuth2(
                entity.type,
                entity.statisticsType,
                object : RequestCallback<Any?> {
                    override fun onSuccess(options: Any?) {
                        ShareDialog.shareRecord(activity, entity)
                        shareDocument(entity.statisticsType)
                    }

                    override fun onFail(code: Int, message: String?) {
                        super.onFail(code, message)
                        ActivityLauncher.openStatisticsPage(entity.statisticsType, "document")
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
        }
    }

    // Row tap, by the record's progress: finished records open the result page, processing/failed
    // show a status dialog, unprocessed records are routed onward.
    private fun openRecord(entity: RecordEntity) {
        // Status 2 and 4 show the same dialogs as the share path. Here, status 3 opens the record
        // through FileActionRouter and status 1 hands it to onEntityAction, with no feature check.
        if (entity.progress != null && entity.progress == 3) {
            // 结束
            FileActionRouter.openEntity(activity, entity, "document")
        } else if (entity.progress != null && entity.progress == 2) {
            // 进行中
            OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_in_doing)
                .setCenter(true)
                .setButtonText(R.string.look_later)
                .setStyle(1)
                .show()
        } else if (entity.progress != null && entity.progress == 4) {
            // 失败
            OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_failed_then_retry)
                .setCenter(true)
                .setButtonText(R.string.i_know)
                .show()
        } else if (entity.progress != null && entity.progress == 1) {
            // 未处理图片
            FileActionRouter.onEntityAction(entity, "document")
        }
    }

    private fun shareDocument(typeName: String?) {
        // Logged only after a share dialog has been opened, either directly for finished records
        // or after a successful featureAuth2.
        val event = WlbEvent("click", "share", "document", typeName)
        ServiceLocator.statisticsService.sendEvent(event)
    }

    /**
     * Replaces the whole list through setNewData; a null list is passed on unchanged.
     */
    fun setData(items: List<DocumentItem>?) {
        this.setNewData(items)
    }

    fun setItemCallback(itemCallback: ItemCallback?) {
        this.itemCallback = itemCallback
    }

    private fun confirmDelete(entity: RecordEntity) {
        // Stops before building a dialog when the activity is no longer usable.
        if (ActivityUtils.isInvalid(activity)) {
            return
        }
        TwoButtonDialog.create(activity)
            .setTitleText(R.string.delete_confirm)
            .setContentText(R.string.delete_tip)
            .setCenter(true)
            .setPositiveClickListener { _ ->
                if (itemCallback != null) {
                    // Only the positive button triggers deletion. The adapter does not remove the
                    // row itself, so the callback owner must update the data, for example through
                    // setData.
                    itemCallback!!.delete(entity)
                }
            }
            .show()
    }

    /**
     * Implemented by the list's host. update receives the name typed into the rename dialog.
     */
    interface ItemCallback {
        fun delete(entity: RecordEntity)
        fun update(entity: RecordEntity, title: String)
    }

    // Loads the thumbnail: the record's local file first, else the record's own icon id,
    // else the icon for its file type.
    private fun loadThumbnail(ivPic: ImageView, entity: RecordEntity) {
        val file = RecordFileResolver.resolveLocalFile(entity)
        if (file != null) {
            // The view's width and height at bind time are passed as the load size; before the
            // first layout pass these are 0.
            ImageLoader2.load(activity, ivPic, file, 10f, ivPic.width, ivPic.height, false)
            return
        }
        val legacyIcon = RecordFileResolver.getLegacyIconId(entity)
        if (legacyIcon != null) {
            ivPic.setImageResource(legacyIcon)
            return
        }
        ivPic.setImageResource(getFileIconRes(entity))
    }

    private fun showMoreDialog(entity: RecordEntity) {
        if (!activity.isActivityAlive()) {
            return
        }
        // The three lambdas are, in order, the share, rename and delete actions, each bound to
        // this row's entity.
        DocumentMoreDialog.Factory
            .showDialog(
                activity,
                entity.title,
                entity.statisticsType,
                { handleRecordStatus(entity) },
                { showRenameDialog(entity) },
                { confirmDelete(entity) }
            )
    }

    /**
     * The adapter does not change entity.title; the new name reaches the data only through
     * ItemCallback.update.
     */
    private fun showRenameDialog(entity: RecordEntity) {
        if (ActivityUtils.isInvalid(activity)) {
            return
        }
        RenameDialog.show2(activity, entity.title, object : RenameDialog.OnClickListener {
            override fun onClicked(newName: String) {
                if (itemCallback != null) {
                    itemCallback!!.update(entity, newName)
                }
            }
        })
    }
}
