package backend

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The image work of the feature tasks, done with the JDK's image classes so it runs in a plain
 * JVM and inside Robolectric alike. Each operation really changes the pixels:
 * cutout (background made transparent), old-photo fix (auto levels), blur fix (sharpening),
 * watermark / brush removal (masked pixels filled from their surroundings), comic (posterised
 * colours with dark outlines).
 */
object ImageOps {

    init {
        System.setProperty("java.awt.headless", "true")
    }

    class Encoded(val bytes: ByteArray, val extension: String, val mimeType: String)

    fun decode(bytes: ByteArray): BufferedImage? {
        return try {
            ImageIO.read(ByteArrayInputStream(bytes))?.let { toArgb(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * PNG keeps transparency; JPEG output drops the alpha channel first.
     */
    fun encode(image: BufferedImage, png: Boolean): Encoded {
        val out = ByteArrayOutputStream()
        if (png) {
            ImageIO.write(image, "png", out)
            return Encoded(out.toByteArray(), "png", "image/png")
        }
        val rgb = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        val g = rgb.createGraphics()
        g.color = java.awt.Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.drawImage(image, 0, 0, null)
        g.dispose()
        ImageIO.write(rgb, "jpg", out)
        return Encoded(out.toByteArray(), "jpg", "image/jpeg")
    }

    /**
     * Removes the background: pixels reachable from the border whose colour is close to the
     * border's average become transparent.
     */
    fun cutout(src: BufferedImage): BufferedImage {
        val w = src.width
        val h = src.height
        val img = copy(src)
        var r = 0L
        var g = 0L
        var b = 0L
        var n = 0L
        fun acc(x: Int, y: Int) {
            val c = img.getRGB(x, y)
            r += red(c); g += green(c); b += blue(c); n++
        }
        for (x in 0 until w) { acc(x, 0); acc(x, h - 1) }
        for (y in 0 until h) { acc(0, y); acc(w - 1, y) }
        val bg = argb(255, (r / n).toInt(), (g / n).toInt(), (b / n).toInt())
        val tolerance = 60.0
        val visited = BooleanArray(w * h)
        val stack = IntArray(w * h)
        var top = 0
        fun push(x: Int, y: Int) {
            val i = y * w + x
            if (!visited[i] && distance(img.getRGB(x, y), bg) < tolerance) {
                visited[i] = true
                stack[top++] = i
            }
        }
        for (x in 0 until w) { push(x, 0); push(x, h - 1) }
        for (y in 0 until h) { push(0, y); push(w - 1, y) }
        while (top > 0) {
            val i = stack[--top]
            val x = i % w
            val y = i / w
            img.setRGB(x, y, 0)
            if (x > 0) push(x - 1, y)
            if (x < w - 1) push(x + 1, y)
            if (y > 0) push(x, y - 1)
            if (y < h - 1) push(x, y + 1)
        }
        return img
    }

    /**
     * Old-photo fix: stretches each channel between its 1st and 99th percentile and lifts the
     * saturation a little.
     */
    fun autoLevels(src: BufferedImage): BufferedImage {
        val w = src.width
        val h = src.height
        val hist = Array(3) { IntArray(256) }
        for (y in 0 until h) for (x in 0 until w) {
            val c = src.getRGB(x, y)
            hist[0][red(c)]++; hist[1][green(c)]++; hist[2][blue(c)]++
        }
        val total = w.toLong() * h
        val lo = IntArray(3)
        val hi = IntArray(3)
        for (ch in 0..2) {
            var sum = 0L
            lo[ch] = 0
            for (v in 0..255) { sum += hist[ch][v]; if (sum > total / 100) { lo[ch] = v; break } }
            sum = 0L
            hi[ch] = 255
            for (v in 255 downTo 0) { sum += hist[ch][v]; if (sum > total / 100) { hi[ch] = v; break } }
            if (hi[ch] - lo[ch] < 16) { lo[ch] = max(0, lo[ch] - 24); hi[ch] = min(255, hi[ch] + 24) }
        }
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until h) for (x in 0 until w) {
            val c = src.getRGB(x, y)
            var nr = stretch(red(c), lo[0], hi[0])
            var ng = stretch(green(c), lo[1], hi[1])
            var nb = stretch(blue(c), lo[2], hi[2])
            val grey = (nr + ng + nb) / 3
            nr = clamp(grey + (nr - grey) * 6 / 5)
            ng = clamp(grey + (ng - grey) * 6 / 5)
            nb = clamp(grey + (nb - grey) * 6 / 5)
            out.setRGB(x, y, argb(alpha(c), nr, ng, nb))
        }
        return out
    }

    /**
     * Blur fix: unsharp mask (original plus 1.5 times its difference from a 3x3 box blur).
     */
    fun sharpen(src: BufferedImage): BufferedImage {
        val w = src.width
        val h = src.height
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until h) for (x in 0 until w) {
            var sr = 0
            var sg = 0
            var sb = 0
            var n = 0
            for (dy in -1..1) for (dx in -1..1) {
                val xx = x + dx
                val yy = y + dy
                if (xx in 0 until w && yy in 0 until h) {
                    val c = src.getRGB(xx, yy)
                    sr += red(c); sg += green(c); sb += blue(c); n++
                }
            }
            val c = src.getRGB(x, y)
            val nr = clamp(red(c) + (red(c) - sr / n) * 3 / 2)
            val ng = clamp(green(c) + (green(c) - sg / n) * 3 / 2)
            val nb = clamp(blue(c) + (blue(c) - sb / n) * 3 / 2)
            out.setRGB(x, y, argb(alpha(c), nr, ng, nb))
        }
        return out
    }

    /**
     * Watermark / brush removal: the white (or opaque, non-black) pixels of the mask are filled
     * from the outside in with the mean of their already known neighbours. The mask is scaled to
     * the image when the sizes differ; without a mask the lower-right eighth (a typical watermark
     * place) is cleared.
     */
    fun inpaint(src: BufferedImage, mask: BufferedImage?): BufferedImage {
        val w = src.width
        val h = src.height
        val img = copy(src)
        val unknown = BooleanArray(w * h)
        var count = 0
        for (y in 0 until h) for (x in 0 until w) {
            val masked = if (mask != null) {
                val c = mask.getRGB(x * mask.width / w, y * mask.height / h)
                alpha(c) > 127 && (red(c) + green(c) + blue(c)) > 3 * 127
            } else {
                x > w * 3 / 4 && y > h * 5 / 6
            }
            if (masked) {
                unknown[y * w + x] = true
                count++
            }
        }
        var pass = 0
        while (count > 0 && pass < w + h) {
            pass++
            val fill = ArrayList<IntArray>()
            for (y in 0 until h) for (x in 0 until w) {
                if (!unknown[y * w + x]) continue
                var sr = 0
                var sg = 0
                var sb = 0
                var sa = 0
                var n = 0
                for (dy in -1..1) for (dx in -1..1) {
                    val xx = x + dx
                    val yy = y + dy
                    if ((dx != 0 || dy != 0) && xx in 0 until w && yy in 0 until h && !unknown[yy * w + xx]) {
                        val c = img.getRGB(xx, yy)
                        sr += red(c); sg += green(c); sb += blue(c); sa += alpha(c); n++
                    }
                }
                if (n > 0) fill.add(intArrayOf(x, y, argb(sa / n, sr / n, sg / n, sb / n)))
            }
            if (fill.isEmpty()) break
            for (f in fill) {
                img.setRGB(f[0], f[1], f[2])
                unknown[f[1] * w + f[0]] = false
                count--
            }
        }
        return img
    }

    /**
     * Comic look: colours reduced to a few levels, dark outlines where the brightness changes
     * sharply. Style 3 (and above, cyclically) is a pencil sketch, style 2 is more saturated.
     */
    fun comic(src: BufferedImage, style: Long): BufferedImage {
        val w = src.width
        val h = src.height
        val variant = ((if (style < 1) 1 else style) - 1) % 3 + 1
        val levels = if (variant == 2L) 4 else 5
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val lum = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) lum[y * w + x] = luminance(src.getRGB(x, y))
        for (y in 0 until h) for (x in 0 until w) {
            val c = src.getRGB(x, y)
            val gx = lum[y * w + min(x + 1, w - 1)] - lum[y * w + max(x - 1, 0)]
            val gy = lum[min(y + 1, h - 1) * w + x] - lum[max(y - 1, 0) * w + x]
            val edge = sqrt((gx * gx + gy * gy).toDouble()) > 48
            val value = when (variant) {
                3L -> {
                    val v = if (edge) 40 else clamp(255 - (255 - lum[y * w + x]) / 3)
                    argb(alpha(c), v, v, v)
                }
                else -> {
                    var nr = quantize(red(c), levels)
                    var ng = quantize(green(c), levels)
                    var nb = quantize(blue(c), levels)
                    if (variant == 2L) {
                        val grey = (nr + ng + nb) / 3
                        nr = clamp(grey + (nr - grey) * 3 / 2)
                        ng = clamp(grey + (ng - grey) * 3 / 2)
                        nb = clamp(grey + (nb - grey) * 3 / 2)
                    }
                    if (edge) argb(alpha(c), nr / 5, ng / 5, nb / 5) else argb(alpha(c), nr, ng, nb)
                }
            }
            out.setRGB(x, y, value)
        }
        return out
    }

    private fun toArgb(image: BufferedImage): BufferedImage {
        if (image.type == BufferedImage.TYPE_INT_ARGB) return image
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
        val g = out.createGraphics()
        g.drawImage(image, 0, 0, null)
        g.dispose()
        return out
    }

    private fun copy(image: BufferedImage): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until image.height) for (x in 0 until image.width) out.setRGB(x, y, image.getRGB(x, y))
        return out
    }

    private fun quantize(v: Int, levels: Int): Int {
        val step = 255 / (levels - 1)
        return clamp(((v + step / 2) / step) * step)
    }

    private fun stretch(v: Int, lo: Int, hi: Int): Int = clamp((v - lo) * 255 / max(1, hi - lo))

    private fun luminance(c: Int): Int = (red(c) * 299 + green(c) * 587 + blue(c) * 114) / 1000

    private fun distance(a: Int, b: Int): Double {
        val dr = (red(a) - red(b)).toDouble()
        val dg = (green(a) - green(b)).toDouble()
        val db = (blue(a) - blue(b)).toDouble()
        return sqrt(dr * dr + dg * dg + db * db) + abs(alpha(a) - alpha(b))
    }

    private fun clamp(v: Int): Int = if (v < 0) 0 else if (v > 255) 255 else v
    private fun alpha(c: Int): Int = c ushr 24
    private fun red(c: Int): Int = (c shr 16) and 0xFF
    private fun green(c: Int): Int = (c shr 8) and 0xFF
    private fun blue(c: Int): Int = c and 0xFF
    private fun argb(a: Int, r: Int, g: Int, b: Int): Int =
        (clamp(a) shl 24) or (clamp(r) shl 16) or (clamp(g) shl 8) or clamp(b)
}
