/*
 * Extension helpers for Android UI code: switching a view's enabled state together with its alpha,
 * looking up typed views eagerly or lazily from an Activity, Dialog, View or IRootView, getting
 * ViewModels scoped to an activity or fragment, reading EditText text, scrolling a ScrollView to
 * its bottom, and showing or closing dialogs and activities while catching exceptions. The helpers
 * declared on nullable receivers return early or give a default value on null.
 */
package com.lib.base.util.ktx

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.annotation.FloatRange
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lib.base.ui.fragment.IRootView

/**
 * @param enabled true:启用[View], then #enableWithAlpha(View, enabledAlpha)
 * false:禁用[View], then #disableWithAlpha(View, disabledAlpha)
 */
fun View?.setEnabledWithAlpha(
        enabled: Boolean,
        @FloatRange(from = 0.0, to = 1.0) enabledAlpha: Float = 1f,
        @FloatRange(from = 0.0, to = 1.0) disabledAlpha: Float = 0.5f) {

    // A null receiver is passed on, and both helpers return early for it.
    if (enabled) {
        enableWithAlpha(enabledAlpha)
    } else {
        disableWithAlpha(disabledAlpha)
    }
}

fun View?.enableWithAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float = 1f) {
    if (this == null) return
    this.isEnabled = true
    this.alpha = alpha
}

fun View?.disableWithAlpha(@FloatRange(from = 0.0, to = 1.0) alpha: Float = 0.5f) {
    if (this == null) return
    this.isEnabled = false
    this.alpha = alpha
}

//<editor-fold desc="findViewById">

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.findActivityView(id: Int): T {
    // T is erased here, so the cast is not checked against the concrete type at this point, and a
    // wrong type surfaces where the caller uses the result.
    val view = findViewById<View>(id) as T
    return view
}

@Suppress("UNCHECKED_CAST")
fun <T : View> Dialog.findDialogView(id: Int): T {
    val view = findViewById<View>(id) as T
    return view
}

@Suppress("UNCHECKED_CAST")
fun <T : View> View.findChildView(id: Int): T {
    val view = findViewById<View>(id) as T
    return view
}

/**
 * 从[IRootView]的[IRootView.rootView]中查找[View]
 */
fun <T : View> IRootView.findRootView(id: Int): T? {
    // Returns null when rootView() gives null or the id is not found.
    val view = rootView()?.findViewById<T>(id)
    return view
}

/**
 * The lookup runs on the first access and its result is cached, so the first access must come
 * after the content view exists, and a later replacement of the view is not seen.
 */
fun <T : View> Activity.lazyActivityView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

fun <T : View> Dialog.lazyDialogView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

fun <T : View> View.lazyView(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

fun <T : View> IRootView.lazyRootView(id: Int): Lazy<T?> = lazy { rootView()?.findViewById<T>(id) }

//</editor-fold>

//<editor-fold desc="ViewModel">

fun <T : ViewModel> ComponentActivity.getViewModel(clazz: Class<T>): T {
    // Scoped to this activity's ViewModelStore, so the same class returns the same instance while
    // that store lives.
    val vm = ViewModelProvider(this).get(clazz)
    return vm
}

/**
 * 获取绑定到当前Activity生命周期的[ViewModel]，
 * 在Activity的整个生命周期内都是同一个[ViewModel]实例。
 */
fun <T : ViewModel> Fragment.activityViewModel(clazz: Class<T>) = lazy {
    // requireActivity throws if the fragment is not attached when the lazy value is first read.
    val activity = requireActivity()
    ViewModelProvider(activity).get(clazz)
}

/**
 * 懒获取Activity内VM
 */
fun <T : ViewModel> ComponentActivity.lazyActivityViewModel(clazz: Class<T>): Lazy<T> = lazy {
    ViewModelProvider(this).get(clazz)
}

/**
 * Scoped to the fragment itself, so this is a different instance from the one activityViewModel
 * returns for the same class.
 */
fun <T : ViewModel> Fragment.fragmentViewModel(clazz: Class<T>) = lazy {
    ViewModelProvider(this).get(clazz)
}

//</editor-fold>

//<editor-fold desc="EditText">

fun EditText?.getTextOrEmpty(): String {
    // Gives "" when either the view or its text is null.
    val result = this?.text?.toString() ?: ""
    return result
}

//</editor-fold>

//<editor-fold desc="Scroll">

fun ScrollView?.scrollToEnd(smooth: Boolean = false) {
    if (this == null) {
        return
    }

    val childCount = this.childCount
    if (childCount <= 0) {
        return
    }

    // The smooth path scrolls to the child's height minus the viewport height. For example, a
    // 1200px child in an 800px ScrollView scrolls to 400, and nothing scrolls when the content
    // fits. fullScroll also moves focus toward the bottom.
    if (smooth) {
        val child = getChildAt(0)
        val offset = child.measuredHeight - height
        if (offset > 0) {
            smoothScrollTo(0, offset)
        }
    } else {
        fullScroll(View.FOCUS_DOWN)
    }
}

//</editor-fold>

//<editor-fold desc="Alive">

fun Activity?.isActivityAlive(): Boolean {
    // A null activity counts as not alive.
    val result = this != null
            && !this.isFinishing
            && !this.isDestroyed
    return result
}

//</editor-fold>

//<editor-fold desc="Dismiss">

fun Dialog.showSafely(): Boolean {
    // Returns true only if show() returned without throwing. Any Throwable is caught and printed.
    var result = false
    try {
        this.show()
        result = true
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return result
}

fun Dialog.dismissSafely(): Boolean {
    var result = false
    try {
        this.dismiss()
        result = true
    } catch (t: Throwable) {
        t.printStackTrace()
    }
    return result
}

fun Activity?.finishSafely() {
    // Does nothing for a null, finishing or destroyed activity. Unlike the dialog helpers, this
    // catches only Exception.
    if (!isActivityAlive()) {
        return
    }

    try {
        this?.finish()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

//</editor-fold>
