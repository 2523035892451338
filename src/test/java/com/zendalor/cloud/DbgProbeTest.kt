package com.zendalor.cloud

import android.graphics.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DbgProbeTest {
    @Test
    fun probe() {
        val t = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
        val c = Canvas(t)
        c.drawColor(Color.BLACK)
        c.translate(-0f, -10f)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 50f; style = Paint.Style.FILL_AND_STROKE; strokeCap = Paint.Cap.ROUND; pathEffect = CornerPathEffect(25f) }
        val path = Path().apply { moveTo(140f, 160f); lineTo(140f, 160f); lineTo(160f, 160f); moveTo(160f,160f); lineTo(180f, 160f) }
        c.drawPath(path, p)
        println("DBG t " + Integer.toHexString(t.getPixel(5, 5)) + " " + Integer.toHexString(t.getPixel(160, 150)))
        val s = Bitmap.createScaledBitmap(t, 300, 300, true)
        t.recycle()
        println("DBG s " + Integer.toHexString(s.getPixel(5, 5)) + " " + Integer.toHexString(s.getPixel(150, 140)))
        val o = java.io.ByteArrayOutputStream(); s.compress(Bitmap.CompressFormat.PNG, 100, o)
        val d = BitmapFactory.decodeByteArray(o.toByteArray(), 0, o.size())
        println("DBG d " + Integer.toHexString(d.getPixel(5, 5)) + " " + Integer.toHexString(d.getPixel(150, 140)))
    }
}
