/*
 * Wraps one mutable drawable resource id with a fixed toString label.
 */
package app.idphoto.data

import androidx.annotation.DrawableRes

data class IdPhotoBgData(@DrawableRes var resId: Int) {
    override fun toString(): String {
        return "IDPhotoBgData(resId=$resId)"
    }
}
