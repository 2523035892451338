package imageutil

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * PNG bytes of the bitmap (lossless, so a black/white mask keeps its edges).
 */
fun Bitmap.toByteArray(): ByteArray {
    val output = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.PNG, 100, output)
    return output.toByteArray()
}
