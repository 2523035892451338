package util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes the image file at this path; null for an empty path or an unreadable file.
 */
fun String?.decodeBitmap(): Bitmap? {
    if (isNullOrEmpty()) return null
    return try {
        BitmapFactory.decodeFile(this)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}
