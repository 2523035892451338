package com.lib.base.imageloader

import android.graphics.drawable.Drawable

/**
 * 图片加载结果回调
 */
interface ImageLoadListener {

    fun onLoadFail()

    fun onLoadSuccess(drawable: Drawable?)
}
