/*
 * Encodes a bitmap in memory as JPEG at quality 100, the highest setting, so any transparency is
 * lost.
 */
package util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object BitmapUtils {

    /**
     * Bitmap 编码为 JPG 字节
     */
    @JvmStatic
    fun toBytes(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
        return output.toByteArray()
    }
}
