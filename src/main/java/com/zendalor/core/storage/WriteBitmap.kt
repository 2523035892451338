/*
 * Writes the bitmap's bytes to path; exceptions propagate to the caller.
 */
package com.zendalor.core.storage

import android.graphics.Bitmap
import com.lib.base.util.FileUtils
import util.BitmapUtils

suspend fun MStorage.writeBitmapStatic(path: String, bitmap: Bitmap) {
    FileUtils.writeBytes(path, BitmapUtils.toBytes(bitmap))
}
