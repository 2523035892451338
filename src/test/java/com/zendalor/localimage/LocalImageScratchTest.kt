package com.zendalor.localimage

import android.graphics.Bitmap
import com.lib.imageprocessor.ImageMagick
import com.ralnelio.kmagick.MagickWand
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalImageScratchTest {
    @Test
    fun sizes() {
        val app = RuntimeEnvironment.getApplication(); MediaStoreStandIn.install()
        val f = MediaStoreStandIn.addImage(app.cacheDir, "n.jpg", 200, 150, 1L)
        println("file=" + f.length())
        val sizes = (100 downTo 80).map { q -> val w = MagickWand(); w.readImage(f.path); w.imageCompressionQuality = q.toLong(); q to w.writeImageBlob("JPEG").size }
        println("sizes=" + sizes)
        for (frac in listOf(0.99, 0.97, 0.95, 0.93, 0.9, 0.85, 0.8, 0.7, 0.5)) {
            val exp = (sizes[0].second * frac).toLong()
            val out = File(app.cacheDir, "o$frac.jpg").path
            val code = runBlocking { ImageMagick.compressByLengthWithFormat(f.path, "JPEG", f.length(), exp, out) }
            println("frac=$frac exp=$exp code=$code len=" + File(out).length())
        }
    }
}
