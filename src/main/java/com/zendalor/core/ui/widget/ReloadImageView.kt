/*
 * Loads an image from a URL into itself and, when the load fails, draws a loading drawable over
 * the whole view that the user can tap to reload the same URL. loadImage clears that overlay,
 * remembers the URL and sets the failure and overlay flags from the loader's callbacks. onDraw
 * paints the overlay only while the flag is set and the size is known, and the view's own click
 * handler drives retryLoad.
 */
package com.zendalor.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.util.ClickGuard
import com.zendalor.R
import com.lib.base.imageloader.ImageLoadListener
import app.util.AppContext
import image.ImageLoader2

/**
 * 图片重新加载的View
 * 支持点击重新加载，以及显示图片加载失败的UI
 */
class ReloadImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var imageUrl: String? = null
    private var loadFailed: Boolean = false
    private var loading: Boolean = false
    private var viewHeight: Int = 0
    private var viewWidth: Int = 0
    private var centerX: Int = 0
    private var centerY: Int = 0
    private val loadingDrawable: Drawable? = ContextCompat.getDrawable(
        AppContext.getContext(), R.drawable.shape_white_circle_loading_bar
    )
    private val bounds: Rect = Rect()

    init {
        // Set through super because this class's setOnClickListener override discards every
        // listener.
        super.setOnClickListener {
            retryLoad()
        }
    }

    fun retryLoad(): Boolean {
        // Both flags are true only after onLoadFail, so a retry is possible only in the failed
        // state; returns true only when a new load actually starts.
        if (loadFailed && loading) {
            if (ClickGuard.isFastClick()) {
                return false
            }
            if (imageUrl.isNullOrEmpty().not()) {
                loadImage(imageUrl)
                return true
            }
        }
        return false
    }

    fun loadImage(url: String?, callback: ((Boolean) -> Unit)? = null) {
        // Clearing the overlay first means a previous failure is not shown while the new request
        // is pending.
        showLoadingBar(false)
        imageUrl = url
        ImageLoader2.load(AppContext.getContext(), this, url, R.drawable.shape_fdfdfe_bg, object :
            ImageLoadListener {
            override fun onLoadSuccess(resource: Drawable?) {
                loadFailed = false
                showLoadingBar(false)
                callback?.invoke(true)
            }

            override fun onLoadFail() {
                loadFailed = true
                showLoadingBar(true)
                callback?.invoke(false)
            }
        })
    }

    fun showLoadingBar(show: Boolean) {
        loading = show
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null && loading) {
            // Size is zero until onSizeChanged runs; a 200 by 100 view then gets bounds 0,0 to
            // 200,100.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return
            }
            bounds.left = 0
            bounds.right = viewWidth
            bounds.top = 0
            bounds.bottom = viewHeight
            loadingDrawable?.apply {
                setBounds(bounds)
                draw(canvas)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        centerX = viewWidth / 2
        centerY = viewHeight / 2
    }

    /**
     * 重试加载与[OnClickListener]冲突了，所以不要再使用setOnClickListener之类的方法
     */
    override fun setOnClickListener(l: OnClickListener?) {
        // do nothing
    }
}
