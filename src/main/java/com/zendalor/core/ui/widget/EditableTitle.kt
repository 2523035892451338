/*
 * Shows a back button and a title that the user can switch into an inline text field to rename it.
 * enterEditMode hides the title row and back button and shows the field holding the current text.
 * confirmEdit reverses that when the field loses focus or the frame is clicked, stores the new
 * title and tells onTitleChangedListener. Setting title always refreshes the text view and the
 * edit icon.
 */
package com.zendalor.core.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.toast.ToastUtils
import app.util.ClickGuard
import com.zendalor.R
import com.lib.base.util.ktx.getTextOrEmpty
import com.lib.base.util.ktx.lazyView

class EditableTitle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val ivBack: ImageView by lazyView(R.id.iv_back)
    private val llEditableTitle: LinearLayout by lazyView(R.id.ll_editable_title)
    private val tvEditableTitle: TextView by lazyView(R.id.tv_editable_title)
    private val ivEditTitle: ImageView by lazyView(R.id.iv_edit_title)
    private val etInputTitle: EditText by lazyView(R.id.et_input_title)
    /**
     * An empty title hides the edit icon, so editing cannot be started from the icon until a title
     * is set.
     */
    var title: String = ""
        set(value) {
            field = value
            updateTitleView()
        }
    var onTitleChangedListener: OnTitleChangedListener? = null

    init {
        LayoutInflater.from(this.context).inflate(R.layout.layout_editable_title, this, true)
        // A click on the frame itself also ends editing.
        setOnClickListener {
            confirmEdit()
        }
        ivBack.setOnClickListener(this)
        ivEditTitle.setOnClickListener(this)
        updateTitleView()
        etInputTitle.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                confirmEdit()
            }
        }
    }

    fun enterEditMode() {
        // The guard keeps a second call from overwriting text the user is typing; setSelection
        // after requestFocus selects the whole copied title.
        if (etInputTitle.visibility != VISIBLE) {
            etInputTitle.setText(tvEditableTitle.text)
            etInputTitle.visibility = VISIBLE
            etInputTitle.setSelectAllOnFocus(true)
            etInputTitle.requestFocus()
            etInputTitle.setSelection(0, tvEditableTitle.text.length)
            llEditableTitle.visibility = GONE
            ivBack.visibility = GONE
        }
    }

    fun goBack(){
        if(context is Activity) {
            (context as Activity).onBackPressed()
        }
    }

    fun confirmEdit() {
        if (etInputTitle.visibility == VISIBLE) {
            val inputTitle = etInputTitle.getTextOrEmpty()
            // Only blank input is rejected: "  " shows a toast and leaves the field open, while "
            // A " is accepted and stored untrimmed.
            if (inputTitle.trim().isEmpty()) {
                ToastUtils.showShortToastRes(R.string.tip_empty_title)
            } else {
                etInputTitle.visibility = GONE
                ivBack.visibility = VISIBLE
                llEditableTitle.visibility = VISIBLE
                title = inputTitle
                onTitleChangedListener?.onTitleChanged(inputTitle)
            }
        }
    }

    fun updateTitleView() {
        tvEditableTitle.text = title
        if (title.isEmpty()) {
            ivEditTitle.visibility = GONE
        } else {
            ivEditTitle.visibility = VISIBLE
        }
    }

    override fun onClick(view: View?) {
        // Rapid repeat clicks, as judged by ClickGuard, are dropped before either action runs.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.iv_back -> {
                goBack()
            }

            R.id.iv_edit_title -> {
                enterEditMode()
            }
        }
    }

    interface OnTitleChangedListener {
        fun onTitleChanged(newTitle: String)
    }
}
