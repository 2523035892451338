/*
 * Image loading helpers built on Glide. Each helper builds its request through the private request
 * function and then may add a crop, rounded corners or a fixed size before loading into the view.
 * request returns null when the context or the view is null, so the helpers then do nothing, and
 * the view!! that follows cannot fail. One isDiskCache flag switches both caches together: true
 * caches on disk and in memory, false skips both.
 */
package image

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lib.base.imageloader.ImageLoadListener
import java.io.File

/**
 * 图片加载 (Glide): url / 本地路径 / File / Uri, 占位图, 失败图, 是否磁盘缓存, 结果回调
 */
object ImageLoader2 {

    /**
     * Builds the request that every helper uses. The caller then adds any transform and the target
     * view.
     */
    private fun request(
        context: Context?, view: ImageView?, model: Any?, @DrawableRes placeholder: Int, @DrawableRes error: Int,
        isDiskCache: Boolean, listener: ImageLoadListener?
    ): RequestBuilder<Drawable>? {
        if (context == null || view == null) return null
        // Glide.with(context) ties the load to the lifecycle of that context, so with an Activity
        // the request stops when the activity is destroyed.
        var builder = Glide.with(context).load(model)
            .diskCacheStrategy(if (isDiskCache) DiskCacheStrategy.ALL else DiskCacheStrategy.NONE)
            .skipMemoryCache(!isDiskCache)
        // A resource id of 0 means none, so no placeholder or error drawable is set for it.
        if (placeholder != 0) builder = builder.placeholder(placeholder)
        if (error != 0) builder = builder.error(error)
        if (listener != null) {
            builder = builder.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadFail()
                    // Both callbacks return false, so Glide still shows the error drawable or the
                    // image itself. The listener is only told what happened.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.onLoadSuccess(resource)
                    return false
                }
            })
        }
        return builder
    }

    @JvmStatic
    fun loadImage(context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, isDiskCache: Boolean) {
        // This overload also uses the placeholder as the error drawable.
        request(context, view, url, placeholder, placeholder, isDiskCache, null)?.into(view!!)
    }

    @JvmStatic
    fun loadImage(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, @DrawableRes error: Int,
        isDiskCache: Boolean
    ) {
        request(context, view, url, placeholder, error, isDiskCache, null)?.into(view!!)
    }

    /**
     * Does nothing but call the six-argument loadImage.
     */
    @JvmStatic
    fun loadWithError(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, @DrawableRes error: Int,
        isDiskCache: Boolean
    ) = loadImage(context, view, url, placeholder, error, isDiskCache)

    @JvmStatic
    fun display(context: Context?, view: ImageView?, url: String?, listener: ImageLoadListener?, isDiskCache: Boolean) {
        // Sets no placeholder and no error drawable, so only the listener learns that the load
        // failed.
        request(context, view, url, 0, 0, isDiskCache, listener)?.into(view!!)
    }

    /**
     * Calls the five-argument loadImage, so the placeholder is also used as the error drawable.
     */
    @JvmStatic
    fun load(context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, isDiskCache: Boolean) =
        loadImage(context, view, url, placeholder, isDiskCache)

    @JvmStatic
    fun load(context: Context?, view: ImageView?, file: File?, @DrawableRes placeholder: Int, isDiskCache: Boolean) {
        request(context, view, file, placeholder, placeholder, isDiskCache, null)?.into(view!!)
    }

    @JvmStatic
    fun load(context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, listener: ImageLoadListener?) {
        // Caches on disk and in memory in every case, since isDiskCache is fixed to true.
        request(context, view, url, placeholder, placeholder, true, listener)?.into(view!!)
    }

    /**
     * 圆角 (radius dp) 缩略图; width/height 大于 0 时按此尺寸解码
     */
    @JvmStatic
    fun load(
        context: Context?, view: ImageView?, file: File?, radius: Float, width: Int, height: Int, isDiskCache: Boolean
    ) {
        if (context == null) return
        // Converts dp to pixels and rounds: a radius of 8 at density 2.75 gives 8 × 2.75 + 0.5 =
        // 22.5, which truncates to 22 px.
        val radiusPx = (radius * context.resources.displayMetrics.density + 0.5f).toInt()
        var builder = request(context, view, file, 0, 0, isDiskCache, null) ?: return
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image that
        // fills the view. A radius that rounds to 0 px only center-crops.
        builder = if (radiusPx > 0) builder.transform(CenterCrop(), RoundedCorners(radiusPx)) else builder.centerCrop()
        // Both sizes must be positive. Otherwise Glide takes the size from the view.
        if (width > 0 && height > 0) builder = builder.override(width, height)
        builder.into(view!!)
    }

    @JvmStatic
    fun loadWithListener(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, @DrawableRes error: Int,
        listener: ImageLoadListener?
    ) {
        request(context, view, url, placeholder, error, true, listener)?.into(view!!)
    }

    /**
     * Does nothing but call loadWithListener.
     */
    @JvmStatic
    fun loadImageWithListener(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, @DrawableRes error: Int,
        listener: ImageLoadListener?
    ) = loadWithListener(context, view, url, placeholder, error, listener)

    /**
     * enableResetLoader 为 true 时先取消该 View 上的上一次加载
     */
    @JvmStatic
    fun loadIcon(
        app: Context?, imageView: ImageView?, imgUrl: String?, @DrawableRes placeholder: Int, @DrawableRes errorId: Int,
        enableResetLoader: Boolean
    ) {
        // Clearing first cancels any pending load into this view. This stops a late result for an
        // earlier URL from replacing the new image in a reused view.
        if (app != null && imageView != null && enableResetLoader) Glide.with(app).clear(imageView)
        request(app, imageView, imgUrl, placeholder, errorId, true, null)?.into(imageView!!)
    }

    @JvmStatic
    fun loadAvatar(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, listener: ImageLoadListener?
    ) {
        // circleCrop applies only to the loaded image; Glide does not apply transformations to the
        // placeholder.
        request(context, view, url, placeholder, placeholder, true, listener)?.circleCrop()?.into(view!!)
    }

    @JvmStatic
    fun loadUri(context: Context?, view: ImageView?, uri: Uri?, @DrawableRes placeholder: Int, listener: ImageLoadListener?) {
        // Uri loads skip both caches, because isDiskCache is fixed to false.
        request(context, view, uri, placeholder, placeholder, false, listener)?.into(view!!)
    }

    @JvmStatic
    fun loadPath(
        context: Context?, view: ImageView?, path: String?, @DrawableRes placeholder: Int, listener: ImageLoadListener?
    ) {
        val model: Any? = if (path.isNullOrEmpty() || path.contains("://")) path else File(path)
        request(context, view, model, placeholder, placeholder, false, listener)?.into(view!!)
    }

    /**
     * 直角 (不做圆角) 居中裁剪
     */
    @JvmStatic
    fun loadSquareCornerImage(
        context: Context?, view: ImageView?, url: String?, @DrawableRes placeholder: Int, isDiskCache: Boolean
    ) {
        // Center-crops with square corners, with no rounding transform.
        request(context, view, url, placeholder, placeholder, isDiskCache, null)?.centerCrop()?.into(view!!)
    }
}
