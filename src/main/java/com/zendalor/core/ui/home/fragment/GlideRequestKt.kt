package com.zendalor.core.ui.home.fragment

import androidx.annotation.DrawableRes
import com.bumptech.glide.RequestBuilder

/**
 * 加载中占位图
 */
fun <T> RequestBuilder<T>.o00Oo0(@DrawableRes resourceId: Int): RequestBuilder<T> = placeholder(resourceId)
