package com.zendalor.documents

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ad.ActivityLauncher
import app.storage2.CachePaths
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.createWithPathList
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.home.fragment.DocumentFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocumentExploreTest {

    private fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = try { if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "?" }
        val txt = (v as? TextView)?.text?.toString() ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " " + txt)
        if (v is ViewGroup && depth < 12) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun png(name: String, color: Int): String {
        val file = File(CachePaths.getResultFile(name))
        file.parentFile?.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    @Test
    fun explore() {
        val app = AppTest.agreed()
        val conv = FeatureEntryData("IMAGE_FORMAT", "万能图片转换", "万能图片转换", "IMAGE_FORMAT", "image_format", "home")
        createWithPathList(conv, listOf(png("a.png", 0xFFFF0000.toInt())), listOf(png("a_out.png", 0xFF00FF00.toInt())))
        createWithPathList(conv, listOf(png("b.png", 0xFFFF0000.toInt())), listOf(png("b_out.png", 0xFF0000FF.toInt()), png("b2_out.png", 0xFF0000FF.toInt())))
        ActivityLauncher.openMain("document")
        val intent = shadowOf(app).nextStartedActivity
        println("intent=" + intent + " extras=" + intent?.extras?.keySet()?.map { it + "=" + intent.extras!!.get(it) })
        val act = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(2000)
        val frag = act.supportFragmentManager.fragments.filterIsInstance<DocumentFragment>()
        println("frags=" + act.supportFragmentManager.fragments + " doc=" + frag)
        dump(frag.first().requireView())
        var next = shadowOf(app).nextStartedActivity
        while (next != null) { println("started: " + next); next = shadowOf(app).nextStartedActivity }
    }
}
