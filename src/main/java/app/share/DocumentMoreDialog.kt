/*
 * Bottom-anchored dialog offering share, rename and delete actions for one document.
 * Factory.showDialog builds an instance, assigns the title, document name and three callbacks, and
 * then calls show. The show override binds the title and click listeners and sends a statistics
 * event before the window appears. A click on any row runs that row's callback and dismisses the
 * dialog, while close only dismisses. Window styling and the content view are set in the
 * constructors, so the fields must be assigned before show is called.
 */
package app.share

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import base.BaseDialog
import app.device.ServiceLocator
import app.util.ClickGuard
import app.util.ScreenUtils
import com.zendalor.R
import com.lib.base.util.ktx.lazyDialogView
import com.lib.service.data.WlbEvent

/**
 * 文档更多操作弹窗：分享、重命名、删除
 */
class DocumentMoreDialog : BaseDialog, View.OnClickListener {
    /***Urit*****************************************************************************************/
    private val titleView: TextView by lazyDialogView(id = R.id.tv_title)
    private val closeView: ImageView by lazyDialogView(id = R.id.iv_close)
    private val shareView: View by lazyDialogView(id = R.id.vg_share)
    private val renameView: View by lazyDialogView(id = R.id.vg_rename)
    private val deleteView: View by lazyDialogView(id = R.id.vg_delete)

    /***Data*****************************************************************************************/
    private var title: String? = null
    /**
     * Not displayed anywhere; it is only sent as the size field of the show event.
     */
    private var documentName: String? = null
    /**
     * The callbacks are nullable: when one is unset, its row only dismisses the dialog.
     */
    private var onShareClick: (() -> Unit)? = null
    private var onRenameClick: (() -> Unit)? = null
    private var onDeleteClick: (() -> Unit)? = null

    /***Systom***************************************************************************************/

    constructor(context: Activity) : this(context, R.style.Dialog_Common)

    /**
     * setupWindow runs here so the layout is inflated before bindViews, called from show, touches
     * the lazily found views.
     */
    constructor(context: Activity, themeResId: Int) : super(context, themeResId) {
        setupWindow()
    }

    constructor(context: Activity, cancelable: Boolean) : this(context, cancelable, null)

    constructor(
        context: Activity,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setupWindow()
    }

    /***Deal*******************************************************************************************/
    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_anim_bottom)
            setBackgroundDrawableResource(R.drawable.bg_rect_top_15_white)
        }

        // The layout is inflated with no parent, so these LayoutParams alone size it: full screen
        // width, with height wrapping the content.
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_document_more, null, false),
            ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // This runs after the superclass constructor, so every constructor ends up cancelable by
        // back press and by an outside touch.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    /**
     * This runs on every show, so showing the same instance again rebinds the listeners and sends
     * another show event.
     */
    private fun bindViews() {
        titleView.text = title ?: ""

        closeView.setOnClickListener(this)
        shareView.setOnClickListener(this)
        renameView.setOnClickListener(this)
        deleteView.setOnClickListener(this)

        //sys show
        ServiceLocator.getStatisticsService().sendEvent(
            WlbEvent(
                position1 = "show",
                position2 = "share",
                position3 = "document",
                size = documentName
            )
        )
    }

    /***System***************************************************************************************/
    override fun onClick(v: View?) {
        // When ClickGuard reports a fast click, the click is dropped entirely, including close, so
        // a double tap cannot run a callback twice.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.iv_close -> dismiss()
            R.id.vg_share -> {
                // The callback runs before dismiss, while the dialog is still showing.
                onShareClick?.invoke()
                dismiss()
            }

            R.id.vg_rename -> {
                onRenameClick?.invoke()
                dismiss()
            }

            R.id.vg_delete -> {
                onDeleteClick?.invoke()
                dismiss()
            }
        }
    }

    /**
     * The views are bound first so the title and listeners are in place once the dialog is
     * visible.
     */
    override fun show() {
        bindViews()
        super.show()
    }

    /***Public***************************************************************************************/
    companion object Factory {
        fun showDialog(
            activity: Activity,
            title: String?,
            documentName: String?,
            clickShare: () -> Unit,
            clickRename: () -> Unit,
            clickDelete: () -> Unit
        ) {
            // The fields are set inside apply before show, because bindViews reads them only at
            // show time.
            DocumentMoreDialog(activity).apply {
                this.title = title
                this.documentName = documentName
                this.onShareClick = clickShare
                this.onRenameClick = clickRename
                this.onDeleteClick = clickDelete
            }.show()
        }
    }
}
