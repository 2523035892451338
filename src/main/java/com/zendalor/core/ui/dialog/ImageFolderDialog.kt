/*
 * Shows a bottom-anchored dialog that lists image folders and reports the one the user taps. The
 * constructors call setupWindow, which inflates the layout and sizes it; show then stores the
 * folders and callbacks and calls showDialog, which attaches the list adapter before displaying.
 * Folders can be assigned before or after display: the setter hides the loading view once a
 * non-empty list arrives and forwards the list to the adapter if one exists. Tapping a row passes
 * that folder to the listener and then dismisses the dialog, which also fires the dismiss
 * callback.
 */
package com.zendalor.core.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.idphoto.data.FolderData
import app.util.ScreenUtils
import com.zendalor.R
import com.zendalor.core.ui.adapter.ImageFolderAdapter
import com.lib.base.util.ktx.lazyDialogView
import base.BaseDialog

class ImageFolderDialog : BaseDialog {

    companion object {

        /**
         * Sets the folders before showDialog runs, so the adapter receives them in initView.
         */
        fun show(
            activity: Activity,
            folders: List<FolderData>?,
            listener: (data: FolderData) -> Unit,
            dismissListener: (() -> Unit)?
        ): ImageFolderDialog {
            return ImageFolderDialog(activity).also { dialog ->
                dialog.folders = folders
                dialog.folderListener = listener
                dialog.setOnDismissListener {
                    dismissListener?.invoke()
                }
                dialog.showDialog(activity)
            }
        }

    }

    /**
     * Uses R.style.Dialog_Common as the default theme.
     */
    constructor(context: Activity) : this(context, R.style.Dialog_Common)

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

    private val rvFolders: RecyclerView by lazyDialogView(R.id.rv_folders)
    private val pbLoading: View by lazyDialogView(R.id.pb_loading)

    private var adapter: ImageFolderAdapter? = null
    var folders: List<FolderData>? = null
        set(value) {
            field = value
            // A null or empty list leaves the loading view showing.
            if (!value.isNullOrEmpty()) {
                pbLoading.visibility = View.GONE
            }
            // The adapter is still null before showDialog, so the list is only stored here and
            // handed over in initView.
            adapter?.setNewData(value)
        }
    private var folderListener: ((data: FolderData) -> Unit)? = null

    /**
     * Use this instead of plain show: initView attaches the adapter, and each call builds a new
     * one.
     */
    fun showDialog(activity: Activity) {
        initView(activity)
        super.show()
    }

    private fun setupWindow() {
        val window = window
        if (window != null) {
            // 设置背景、动画及进场位置
            window.setGravity(Gravity.BOTTOM)
            // 设置弹框出入场动画
            window.setWindowAnimations(R.style.dialog_anim_bottom)
            window.setBackgroundDrawableResource(R.drawable.white)
        }

        val content =
            LayoutInflater.from(context).inflate(R.layout.dialog_image_folder, null, false)
        // The height is three fifths of the screen using integer division, e.g. a screen height of
        // 2340 gives 2340 * 3 / 5 = 1404 px.
        setContentView(
            content, ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight() * 3 / 5
            )
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    private fun initView(activity: Activity) {
        rvFolders.layoutManager = LinearLayoutManager(activity)
        // The listener runs before dismiss, and dismiss then triggers the dismiss listener set in
        // show.
        val adapter = ImageFolderAdapter(itemClickListener = { data, _ ->
            folderListener?.invoke(data)
            dismiss()
        })
        this.adapter = adapter
        rvFolders.adapter = adapter

        adapter.setNewData(folders)
    }

}
