package com.zendalor.core.ui.home

import android.content.Intent

import androidx.fragment.app.FragmentActivity

// Host screen driven by MainLifecycleObserver: supplies its activity and launch intent and
// switches tabs on request.
interface IMainView {
    fun optActivity(): FragmentActivity
    /**
     * May be null; the observer stores it as the pending intent without checking.
     */
    fun optIntent(): Intent?
    fun changeTab(cmd: String?)
}
