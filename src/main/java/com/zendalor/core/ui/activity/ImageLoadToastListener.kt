/*
 * Shows a long toast with the load-failed string when an image fails to load, and does nothing on
 * success.
 */
package com.zendalor.core.ui.activity

import android.graphics.drawable.Drawable
import app.toast.ToastUtils
import com.zendalor.R
import com.lib.base.imageloader.ImageLoadListener

class ImageLoadToastListener : ImageLoadListener {

    override fun onLoadFail() {
        ToastUtils.showLongToastRes(R.string.load_image_failed)
    }

    override fun onLoadSuccess(d: Drawable?) {}

}
