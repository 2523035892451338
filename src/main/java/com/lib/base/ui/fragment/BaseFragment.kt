/*
 * Fragment base that inflates its layout once and keeps that view in contentView. Later
 * onCreateView calls return the same view instead of inflating again, while initView runs on every
 * call.
 */
package com.lib.base.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * fragment基类
 *
 */
abstract class BaseFragment : Fragment(), IRootView {

    /**内容view*/
    open var contentView: View? = null

    /**是否需要加载，默认是true*/
    var shouldLoad = true

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 初始化 view
     *
     */
    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false)
        }
        try {
            // Any Exception from initView is printed and swallowed, so the view is still returned.
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return contentView
    }

    override fun rootView(): View? = contentView
}
