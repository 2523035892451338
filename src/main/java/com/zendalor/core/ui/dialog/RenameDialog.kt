/*
 * Shows a bottom-anchored dialog where the user edits a name and confirms it. show2 creates the
 * dialog, fills in the starting text, sets the listener and shows it. setupWindow runs from every
 * constructor and sizes the window, keeps the soft keyboard up and wires the clear and complete
 * buttons. Confirming ignores rapid repeat taps and empty input; otherwise it dismisses the dialog
 * and passes the name to OnClickListener. The overridden show also moves focus to the input.
 */
package com.zendalor.core.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.toast.ToastUtils
import app.util.ClickGuard
import app.util.ScreenUtils
import com.zendalor.R
import com.lib.base.util.ktx.getTextOrEmpty
import com.lib.base.util.ktx.lazyDialogView
import base.BaseDialog

class RenameDialog : BaseDialog {

    companion object {

        fun show2(context: Activity, text: String?, listener: OnClickListener?) {
            RenameDialog(context).apply {
                setInputText(text)
                setClickListener(listener)
                show()
            }
        }

    }

    constructor(context: Context) : this(context, R.style.Dialog_Common)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setupWindow()
    }

    constructor(context: Context, cancelable: Boolean) : this(context, cancelable, null)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setupWindow()
    }

    private val etInput: EditText by lazyDialogView(R.id.et_input)
    private val ivDeleted: ImageView by lazyDialogView(R.id.iv_deleted)
    private val tvComplete: TextView by lazyDialogView(R.id.tv_complete)

    /**
     * Never null; a null argument to setInputText becomes "", so the selection index below is 0.
     */
    private var text2: String = ""

    fun setInputText(text: String?) {
        text2 = text ?: ""
        refreshInput()
    }

    /**
     * Rewrites the field from text2 and places the cursor at the end, e.g. "photo" puts it at
     * index 5.
     */
    fun refreshInput() {
        etInput.setText(text2)
        etInput.setSelection(text2.length)
    }

    private var clickListener: OnClickListener? = null
    fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    private fun setupWindow() {
        val window = window
        if (window != null) {
            // 设置背景、动画及进场位置
            window.setGravity(Gravity.BOTTOM)
            // 设置弹框出入场动画
            window.setWindowAnimations(R.style.dialog_anim_bottom)
            window.setBackgroundDrawableResource(R.drawable.bg_rect_top_15_white)
        }

        val content =
            LayoutInflater.from(context).inflate(R.layout.dialog_rename, null, false)
        setContentView(
            content, ViewGroup.LayoutParams(
                ScreenUtils.getScreenWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Dialogs set FLAG_ALT_FOCUSABLE_IM by default, which keeps the input method from the
        // EditText; clearing it lets the keyboard connect, and ALWAYS_VISIBLE asks for it to show
        // when the window gains focus.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        // text2 is still "" during construction, so this clears the field; setInputText fills it
        // afterwards.
        refreshInput()
        ivDeleted.setOnClickListener {
            onClearClick()
        }
        tvComplete.setOnClickListener {
            onCompleteClick()
        }
    }

    /**
     * Only clears the field; text2 keeps its old value, so a later refreshInput brings the old
     * text back.
     */
    private fun onClearClick() {
        etInput.setText("")
    }

    private fun onCompleteClick() {
        // Returns silently when ClickGuard reports a tap too soon after the last one.
        if (ClickGuard.isFastClick()) {
            return
        }
        val name = etInput.getTextOrEmpty()
        if (name.isNullOrEmpty()) {
            ToastUtils.showShortToast("名称不能为空~")
            return
        }
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing.
        dismiss()
        clickListener?.onClicked(name)
    }

    override fun show() {
        // Focus is requested after the window is shown so the keyboard targets the input.
        super.show()
        etInput.requestFocus()
    }

    interface OnClickListener {
        fun onClicked(name: String)
    }

}
