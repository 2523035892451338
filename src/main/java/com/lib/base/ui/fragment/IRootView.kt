package com.lib.base.ui.fragment

import android.view.View

/**
 * 提供根 view，供 findRootView / lazyRootView 查找子 view
 */
interface IRootView {

    fun rootView(): View?
}
